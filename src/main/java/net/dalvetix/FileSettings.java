/*
 * Configuration contract for a speed test that also takes a file name.
 */
package net.dalvetix;

public interface FileSettings extends  SpeedConfig{
	public void setFile(String file);

}
