/*
 * Stores the settings and results of a throughput test as integer properties on a persisted test
 * object and moves them to and from the runtime SpeedConfig test. toTest copies the configured
 * limits into the runtime test. fromTest copies the measured counts, speed, minimum and maximum
 * speed and per-threshold percentages back. getSpeed switches between the live value of a running
 * test and the stored one.
 */
package pl.rendator.rfcore.parse.check;

import net.dalvetix.SpeedConfig;
import net.dalvetix.ThroughputStats;
import pl.rendator.rfcore.parse.Property.IntegerProperty;

/**
 * The type parameter is the runtime test. Speed and the six thresholds can only be written through
 * private apply methods, which are called from fromTest alone.
 */
public abstract class BaseParseSpeedTest<T extends SpeedConfig> extends BaseTargetTest<T>
{

    /** The thread count. */
    private final IntegerProperty threadCount;
    /** The chunk. */
    private final IntegerProperty chunk;
    /** The prepare max bytes. */
    private final IntegerProperty prepareMaxBytes;
    /** The prepare max time. */
    private final IntegerProperty prepareMaxTime;
    /** The test max bytes. */
    private final IntegerProperty testMaxBytes;
    /** The test max time. */
    private final IntegerProperty testMaxTime;
    /** The prepare bytes. */
    private final IntegerProperty prepareBytes;
    /** The prepare time. */
    private final IntegerProperty prepareTime;
    /** The test bytes. */
    private final IntegerProperty testBytes;
    /** The test time. */
    private final IntegerProperty testTime;
    /** The speed. */
    private final IntegerProperty speed;
    /** The speed max. */
    private final IntegerProperty speedMax;
    /** The speed min. */
    private final IntegerProperty speedMin;
    /** The threshold64kbps. */
    private final IntegerProperty threshold64kbps;
    /** The threshold1mbps. */
    private final IntegerProperty threshold1mbps;
    /** The threshold1 5mbps. */
    private final IntegerProperty threshold1_5mbps;
    /** The threshold2mbps. */
    private final IntegerProperty threshold2mbps;
    /** The threshold6mbps. */
    private final IntegerProperty threshold6mbps;
    /** The threshold18mbps. */
    private final IntegerProperty threshold18mbps;

    /**
     * Unlike the fields above, this is a plain field rather than a property; it is set through
     * setDesideredBufferSize and read only in toTest.
     */
    private int desiredBufferSize;

    /**
     * Each property is created on this object under the key given here. The six threshold keys use
     * a th prefix, so their stored names differ from the field names.
     */
    public BaseParseSpeedTest()
    {
        threadCount = new IntegerProperty(this, "threadCount");
        chunk = new IntegerProperty(this, "chunk");
        prepareMaxBytes = new IntegerProperty(this, "prepareMaxBytes");
        prepareMaxTime = new IntegerProperty(this, "prepareMaxTime");
        testMaxBytes = new IntegerProperty(this, "testMaxBytes");
        testMaxTime = new IntegerProperty(this, "testMaxTime");
        prepareBytes = new IntegerProperty(this, "prepareBytes");
        prepareTime = new IntegerProperty(this, "prepareTime");
        testBytes = new IntegerProperty(this, "testBytes");
        testTime = new IntegerProperty(this, "testTime");
        speed = new IntegerProperty(this, "speed");
        speedMax = new IntegerProperty(this, "speedMax");
        speedMin = new IntegerProperty(this, "speedMin");
        threshold64kbps = new IntegerProperty(this, "th64kbps");
        threshold1mbps = new IntegerProperty(this, "th1mbps");
        threshold1_5mbps = new IntegerProperty(this, "th1_5mbps");
        threshold2mbps = new IntegerProperty(this, "th2mbps");
        threshold6mbps = new IntegerProperty(this, "th6mbps");
        threshold18mbps = new IntegerProperty(this, "th18mbps");
    }

    private void applySpeed(Integer speed)
    {
        this.speed.setValue(speed);
    }

    private void applyThreshold18mbps(int percent)
    {
        threshold18mbps.setValue(percent);
    }

    private void applyThreshold1_5mbps(int percent)
    {
        threshold1_5mbps.setValue(percent);
    }

    private void applyThreshold1mbps(int percent)
    {
        threshold1mbps.setValue(percent);
    }

    private void applyThreshold2mbps(int percent)
    {
        threshold2mbps.setValue(percent);
    }

    private void applyThreshold64kbps(int percent)
    {
        threshold64kbps.setValue(percent);
    }

    private void applyThreshold6mbps(int percent)
    {
        threshold6mbps.setValue(percent);
    }

    public int getChunk()
    {

        return chunk.getValue();
    }

    public int getPrepareBytes()
    {

        return prepareBytes.getValue();
    }

    public int getPrepareMaxBytes()
    {

        return prepareMaxBytes.getValue();
    }

    public int getPrepareMaxTime()
    {

        return prepareMaxTime.getValue();
    }

    public int getPrepareTime()
    {

        return prepareTime.getValue();
    }

    public int getSpeed()
    {
        // While the state is STARTED and the runtime test is ready, the live speed is returned; in
        // any other case the value last stored by fromTest is returned.
        if (getState() == RunStatus.STARTED && getTest() != null && getTest().isReady())
        {
            return getTest().getSpeed();
        }
        return speed.getValue();
    }

    public Integer getSpeedMax()
    {

        return speedMax.getValue();
    }

    public int getTestBytes()
    {

        return testBytes.getValue();
    }

    public int getTestMaxBytes()
    {

        return testMaxBytes.getValue();
    }

    public int getTestMaxTime()
    {

        return testMaxTime.getValue();
    }

    public int getTestTime()
    {

        return testTime.getValue();
    }

    public int getThreadCount()
    {

        return threadCount.getValue();
    }

    public int getThreshold18mbps()
    {

        return threshold18mbps.getValue();
    }

    public int getThreshold1_5mbps()
    {

        return threshold1_5mbps.getValue();
    }

    public int getThreshold1mbps()
    {

        return threshold1mbps.getValue();
    }

    public int getThreshold2mbps()
    {

        return threshold2mbps.getValue();
    }

    public int getThreshold64kbps()
    {

        return threshold64kbps.getValue();
    }

    public int getThreshold6mbps()
    {

        return threshold6mbps.getValue();
    }

    public void setChunk(Integer chunk)
    {
        this.chunk.setValue(chunk);
    }

    public void setDesideredBufferSize(int desideredBuffer)
    {

        this.desiredBufferSize = desideredBuffer;
    }

    public void setPrepareBytes(Integer prepareBytes)
    {
        this.prepareBytes.setValue(prepareBytes);

    }

    public void setPrepareMaxBytes(Integer prepareMaxBytes)
    {
        this.prepareMaxBytes.setValue(prepareMaxBytes);
    }

    public void setPrepareMaxTime(Integer prepareMaxTime)
    {
        this.prepareMaxTime.setValue(prepareMaxTime);
    }

    public void setPrepareTime(Integer prepareTime)
    {
        this.prepareTime.setValue(prepareTime);

    }

    public void setSpeedMax(Integer speedMax)
    {
        this.speedMax.setValue(speedMax);

    }

    public void setSpeedMin(Integer speedMin)
    {
        this.speedMin.setValue(speedMin);
    }

    public void setTestBytes(Integer testBytes)
    {
        this.testBytes.setValue(testBytes);
    }

    public void setTestMaxBytes(Integer testMaxBytes)
    {
        this.testMaxBytes.setValue(testMaxBytes);

    }

    public void setTestMaxTime(Integer testMaxTime)
    {
        this.testMaxTime.setValue(testMaxTime);
    }

    public void setTestTime(Integer testTime)
    {
        this.testTime.setValue(testTime);
    }

    public void setThreadCount(Integer threadCount)
    {
        this.threadCount.setValue(threadCount);
    }

    @Override
    public void fromTest(T speedTest)
    {
        // The base class copies its own fields first. Values are then stored as the runtime test
        // reports them: retries into prepareTime, threads into prepareBytes, ping count into
        // testTime, timeout into testBytes and duration into chunk.
        super.fromTest(speedTest);

        setPrepareTime(speedTest.getRetries());
        setPrepareBytes(speedTest.getThreads());
        setTestTime(speedTest.getPingCount());
        setTestBytes(speedTest.getTimeout());
        applySpeed(speedTest.getSpeed());

        // The statistics supply the minimum and maximum speed, the RTT samples and six
        // percentages. Each percentage is stored in the threshold property it is paired with
        // below; for example, getPctAbove125k goes to th1mbps.
        ThroughputStats stats = speedTest.getStatistics();
        setSpeedMax(stats.getMaxSpeed());
        setSpeedMin(stats.getMinSpeed());
        setChunk(speedTest.getDuration());
        applyThreshold64kbps(stats.getPctAbove125());
        applyThreshold1mbps(stats.getPctAbove125k());
        applyThreshold1_5mbps(stats.getPctAbove187k());
        applyThreshold2mbps(stats.getPctAbove250k());
        applyThreshold6mbps(stats.getPctAbove750k());
        applyThreshold18mbps(stats.getPctAbove2250k());
        // The current end info and the RTT samples are passed to prepareExtraInfo, and its result
        // replaces the end info.
        setEndInfo(prepareExtraInfo(getEndInfo(), stats.getRttSamples()));
    }

    @Override
    public void toTest(T speedTest)
    {
        // Base settings go over first. Then the stored values follow: thread count as warm-up
        // count, prepare max bytes as threads, prepare max time as duration, test max bytes as
        // buffer size, test max time as timeout and chunk as packet size.
        super.toTest(speedTest);

        speedTest.setWarmupCount(getThreadCount());
        speedTest.setThreads(getPrepareMaxBytes());
        speedTest.setDuration(getPrepareMaxTime());
        speedTest.setBufferSize(getTestMaxBytes());
        speedTest.setTimeout(getTestMaxTime());
        speedTest.setPacketSize(getChunk());
        // The ping count comes from desiredBufferSize, which stays 0 until setDesideredBufferSize
        // is called.
        speedTest.setPingCount(desiredBufferSize);
    }

}
