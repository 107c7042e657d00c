/*
 * Contract for a latency test that is configured with counters and a threshold and reports round
 * trip minimum, maximum, average, deviation, counts per threshold and the sample pairs.
 */
package net.dalvetix;

import android.util.Pair;

import java.util.List;

public interface PingStats extends TestConfig{
	public void setThreshold(int threshold);
	public void setReceived(int received);
	public void setSent(int sent);
	public void setRttMin(long rttMin);

	public double getRttAvg();
	public int getReceived();
	public int getSent();
	public long getRttMin();
	public long getRttMax();
	public double getRttStdDev();
	public int getThreshold30ms();
	public int getThreshold50ms();
	public int getThreshold150ms();
	public int getThreshold200ms();
	public List<Pair<Long, Long>> getSamples();
}
