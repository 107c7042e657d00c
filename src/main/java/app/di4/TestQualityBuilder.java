/*
 * Fluent builder for ISpeedtestManager.TestQuality measurement settings. These are counts of
 * samples, pings, warm-ups and threads, plus a timeout, a buffer size and a duration. Setters
 * chain by returning this, and build passes the current values in a fixed order.
 */
package app.di4;

import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestQualityBuilder {
    /**
     * Every field is a primitive int, so any setting that is not given reaches TestQuality as zero
     * rather than null.
     */
    private int sampleCount;
    private int pingCount;
    private int warmUpCount;
    private int threadCount;
    private int timeoutMs;
    private int bufferSize;
    private int durationMs;

    public TestQualityBuilder setDurationMs(int durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public TestQualityBuilder setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public TestQualityBuilder setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public TestQualityBuilder setPingCount(int pingCount) {
        this.pingCount = pingCount;
        return this;
    }

    public TestQualityBuilder setWarmUpCount(int warmUpCount) {
        this.warmUpCount = warmUpCount;
        return this;
    }

    public TestQualityBuilder setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public TestQualityBuilder setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
        return this;
    }

    public ISpeedtestManager.TestQuality build() {
        // The argument order must follow the TestQuality constructor. All seven arguments are
        // ints, so a swapped pair would still compile but would mix up the settings.
        return new ISpeedtestManager.TestQuality(sampleCount, pingCount, warmUpCount, threadCount, timeoutMs, bufferSize, durationMs);
    }
}
