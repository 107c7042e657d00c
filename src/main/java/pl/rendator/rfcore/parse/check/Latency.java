/*
 * Stores a latency measurement against a target: probe settings go out to a PingStats run and its
 * statistics come back as stored properties. toTest starts from the base settings, adds the
 * target's latency port and maps the configured count and times onto the test. fromTest reads back
 * the sent and received counts, the round-trip minimum, maximum, average and deviation, the four
 * threshold figures and the samples. Both directions call the base class first, and createTest
 * takes its PingStats from the target, so a target must be set before either.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import live.ValueStore;

import pl.rendator.rfcore.parse.Property.DoubleProperty;
import pl.rendator.rfcore.parse.Property.IntegerProperty;
import pl.rendator.rfcore.parse.Property.JsonObjectProperty;
import pl.rendator.rfcore.parse.Property.LongProperty;

import net.dalvetix.PingStats;

@ParseClassName(Latency.PARSE_CLASS_NAME)
public class Latency extends BaseTargetTest<PingStats> {

	public static final String PARSE_CLASS_NAME = "Latency";

	public static ValueStore<Latency> createFactory() {
		return createTestFactory(Latency.class, PARSE_CLASS_NAME);
	}

	private final IntegerProperty countProperty = new IntegerProperty(this, "count");
	private final IntegerProperty stepTimeProperty = new IntegerProperty(this, "stepTime");
	private final IntegerProperty stepTimeoutProperty = new IntegerProperty(this, "stepTimeout");
	private final IntegerProperty timeoutProperty = new IntegerProperty(this, "timeout");
	private final IntegerProperty sentProperty = new IntegerProperty(this, "sent");
	private final IntegerProperty receivedProperty = new IntegerProperty(this, "received");
	private final DoubleProperty rttAvgProperty = new DoubleProperty(this, "rttAvg");
	private final LongProperty rttMinProperty = new LongProperty(this, "rttMin");
	private final LongProperty rttMaxProperty = new LongProperty(this, "rttMax");
	private final DoubleProperty rttStdDevProperty = new DoubleProperty(this, "rttStdDev");
	/**
	 * Threshold results, one per named limit, each written only by fromTest.
	 */
	private final IntegerProperty threshold30msProperty = new IntegerProperty(this, "th30ms");
	private final IntegerProperty threshold50msProperty = new IntegerProperty(this, "th50ms");
	private final IntegerProperty threshold150msProperty = new IntegerProperty(this, "th150ms");
	private final IntegerProperty threshold200msProperty = new IntegerProperty(this, "th200ms");

	private final JsonObjectProperty startInfoProperty = new JsonObjectProperty(this, "startInfo");

	public int getCount() {
		return countProperty.getValue().intValue();
	}

	public int getReceived() {
		return receivedProperty.getValue().intValue();
	}

	public double getRttAvg() {
		return rttAvgProperty.getValue().doubleValue();
	}

	public long getRttMax() {
		return rttMaxProperty.getValue().longValue();
	}

	/**
	 * Returns the boxed value, so an unset minimum can come back as null, while the other getters
	 * unbox their value directly.
	 */
	public Long getRttMin() {
		return rttMinProperty.getValue();
	}

	public double getRttStdDev() {
		return rttStdDevProperty.getValue().doubleValue();
	}

	public int getSent() {
		return sentProperty.getValue().intValue();
	}

	public int getStepTime() {
		return stepTimeProperty.getValue().intValue();
	}

	public int getStepTimeout() {
		return stepTimeoutProperty.getValue().intValue();
	}

	public int getThreshold150ms() {
		return threshold150msProperty.getValue().intValue();
	}

	public int getThreshold200ms() {
		return threshold200msProperty.getValue().intValue();
	}

	public int getThreshold30ms() {
		return threshold30msProperty.getValue().intValue();
	}

	public int getThreshold50ms() {
		return threshold50msProperty.getValue().intValue();
	}

	public int getTimeout() {
		return timeoutProperty.getValue().intValue();
	}

	@Override
	public TestType2 getType() {
		return TestType2.LATENCY;
	}

	public void setCount(Integer count) {
		countProperty.setValue(count);
	}

	public void setRttAvg(Double avg) {
		rttAvgProperty.setValue(avg);
	}

	public void setStepTime(Integer stepTime) {
		stepTimeProperty.setValue(stepTime);
	}

	public void setStepTimeout(Integer stepTimeout) {
		stepTimeoutProperty.setValue(stepTimeout);
	}

	public void setTimeout(Integer timeout) {
		timeoutProperty.setValue(timeout);
	}

	@Override
	public PingStats createTest() {
		return getTarget().getLatencyTest();
	}

	@Override
	public void fromTest(PingStats test) {
		super.fromTest(test);
		// Results are copied after super.fromTest, each into its own property; rttAvg goes through
		// the public setter and the rest through private store methods.
		storeSent(test.getSent());
		storeReceived(test.getReceived());
		storeRttMin(test.getRttMin());
		storeRttMax(test.getRttMax());
		setRttAvg(test.getRttAvg());
		storeRttStdDev(test.getRttStdDev());
		storeThreshold30ms(test.getThreshold30ms());
		storeThreshold50ms(test.getThreshold50ms());
		storeThreshold150ms(test.getThreshold150ms());
		storeThreshold200ms(test.getThreshold200ms());
		// prepareExtraInfo receives the existing end info together with the run's samples, and its
		// result replaces the end info.
		setEndInfo(prepareExtraInfo(getEndInfo(), test.getSamples()));
	}

	@Override
	public void toTest(PingStats test) {
		super.toTest(test);
		test.setPort(getTarget().getLatencyPort());
		// The configured count is handed to setSent unchanged.
		test.setSent(getCount());
		// Each configured time is multiplied by 1000 in int arithmetic before it reaches the test,
		// so a step time of 2 arrives as 2000. Values above 2,147,483 overflow the int.
		test.setThreshold(getStepTime() * 1000);
		test.setReceived(getStepTimeout() * 1000);
		test.setRttMin(getTimeout() * 1000);
	}

	private void storeReceived(Integer received) {
		receivedProperty.setValue(received);
	}

	private void storeRttMax(Long rttMax) {
		rttMaxProperty.setValue(rttMax);
	}

	private void storeRttMin(Long rttMinMicros) {
		rttMinProperty.setValue(rttMinMicros);
	}

	private void storeRttStdDev(Double rttStdDev) {
		rttStdDevProperty.setValue(rttStdDev);
	}

	private void storeSent(Integer sent) {
		sentProperty.setValue(sent);
	}

	/**
	 * Threshold values arrive as primitive ints and are boxed for storage.
	 */
	private void storeThreshold150ms(int percent) {
		threshold150msProperty.setValue(Integer.valueOf(percent));
	}

	private void storeThreshold200ms(int percent) {
		threshold200msProperty.setValue(Integer.valueOf(percent));
	}

	private void storeThreshold30ms(int percent) {
		threshold30msProperty.setValue(Integer.valueOf(percent));
	}

	private void storeThreshold50ms(int percent) {
		threshold50msProperty.setValue(Integer.valueOf(percent));
	}
}
