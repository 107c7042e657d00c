/*
 * Test result that also reports an average round trip time.
 */
package net.dalvetix;

public interface RttResult extends TestResult {
	public double getRttAvg();
}
