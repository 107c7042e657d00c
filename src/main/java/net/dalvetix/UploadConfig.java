package net.dalvetix;

/**
 * Speed settings that also take the size of the upload.
 */
public interface UploadConfig extends SpeedConfig{
	public void setUploadSize(int size);

}
