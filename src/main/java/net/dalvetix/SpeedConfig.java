/*
 * Configuration contract for a throughput test, with timing, size, count and thread settings and
 * access to its ThroughputStats.
 */
package net.dalvetix;

public interface SpeedConfig extends TestConfig{
	public void setTimeout(int timeout);
	public void setPacketSize(int size);
	public void setDuration(int duration);
	public void setPingCount(int count);
	public void setWarmupCount(int count);
	public void setThreads(int threads);
	public void setBufferSize(int size);
	public int getTimeout();
	public int getRetries();
	public int getDuration();
	public ThroughputStats getStatistics();
	int getPingCount();

	public int getThreads();
	int getSpeed();

}
