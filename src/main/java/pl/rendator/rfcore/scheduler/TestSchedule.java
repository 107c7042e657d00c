/*
 * Holds immutable settings for looping test runs: the interval between runs in milliseconds, an
 * optional cap on the remaining runs, an optional minimum movement in metres, and the test type
 * and parameters. Only the Builder can create an instance. build clamps the interval to at least
 * 15 s and the distance to at least 1 m. The copy constructor lets a caller derive a changed
 * schedule from an existing one, for example with one fewer run left.
 */
package pl.rendator.rfcore.scheduler;

import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class TestSchedule {
	public final long interval;
	/**
	 * Counts remaining runs; it applies only when maxCountEnabled is true.
	 */
	public final int maxCount;
	public final boolean maxCountEnabled;
	/**
	 * Metres the device must move before the next run; it applies only when minDistanceEnabled is
	 * true.
	 */
	public final int minDistance;
	public final boolean minDistanceEnabled;
	public final TestType testType;
	public final TestParams testParams;

	@Override
	public String toString() {
		return "TestSchedule{" +
				"interval=" + interval +
				", maxCount=" + maxCount +
				", maxCountEnabled=" + maxCountEnabled +
				", minDistance=" + minDistance +
				", minDistanceEnabled=" + minDistanceEnabled +
				", testType=" + testType +
				", testParams=" + testParams +
				'}';
	}

	private TestSchedule(long interval, int maxCount, boolean maxCountEnabled, int minDistance, boolean minDistanceEnabled, TestType testType, TestParams testParams) {
		this.interval = interval;
		this.maxCount = maxCount;
		this.maxCountEnabled = maxCountEnabled;
		this.minDistance = minDistance;
		this.minDistanceEnabled = minDistanceEnabled;
		this.testType = testType;
		this.testParams = testParams;
	}

	public static class Builder {
		private static final int MIN_TEST_DISTANCE_M = 1;
		private static final int DEFAULT_TEST_COUNT = 100;
		private static final int DEFAULT_TEST_MIN_DISTANCE_M = 100;
		/**
		 * 5 * 60 * 1000 = 300000 ms, five minutes.
		 */
		private static final long DEFAULT_TEST_INTERVAL_MS = 5 * 60 * 1000;
		/**
		 * 15 * 1000 = 15000 ms, the floor build applies to the interval.
		 */
		private static final long MIN_TEST_INTERVAL_MS = 15 * 1000;

		/**
		 * A fresh builder yields a PING test every five minutes with the count and distance limits
		 * off and null test params.
		 */
		private long interval = DEFAULT_TEST_INTERVAL_MS;
		private int maxCount = DEFAULT_TEST_COUNT;
		private boolean maxCountEnabled = false;
		private int minDistance = DEFAULT_TEST_MIN_DISTANCE_M;
		private boolean minDistanceEnabled = false;
		private boolean pingOnly = false;
		private TestType testType = TestType.PING;
		private TestParams testParams;

		public Builder() {
		}

		/**
		 * A null schedule keeps every default, so new Builder(null) builds the same values as new
		 * Builder().
		 */
		public Builder(TestSchedule schedule) {
			if (schedule == null) {
				return;
			}
			this.interval = schedule.interval;
			this.maxCount = schedule.maxCount;
			this.maxCountEnabled = schedule.maxCountEnabled;
			this.minDistance = schedule.minDistance;
			this.minDistanceEnabled = schedule.minDistanceEnabled;
			this.testType = schedule.testType;
			this.testParams = schedule.testParams;
		}

		/**
		 * Clamping happens only here: interval 5000 becomes 15000 and minDistance 0 or -5 becomes
		 * 1, while maxCount passes through unclamped.
		 */
		public TestSchedule build() {
			return new TestSchedule(Math.max(MIN_TEST_INTERVAL_MS, interval),
					maxCount,
					maxCountEnabled,
					Math.max(MIN_TEST_DISTANCE_M, minDistance),
					minDistanceEnabled,
					testType,
					testParams);
		}

		/**
		 * The getters return the raw values, before build applies its floors.
		 */
		public long getInterval() {
			return interval;
		}

		public int getMaxCount() {
			return maxCount;
		}

		public int getMinDistance() {
			return minDistance;
		}

		public TestType getTestType() {
			return testType;
		}

		public boolean isMaxCountEnabled() {
			return maxCountEnabled;
		}

		public boolean isMinDistanceEnabled() {
			return minDistanceEnabled;
		}

		public boolean isPingOnly() {
			return pingOnly;
		}

		public Builder setInterval(long interval) {
			this.interval = interval;
			return this;
		}

		/**
		 * Setting a count also turns the cap on; a later setMaxCountEnabled(false) keeps the value
		 * but turns it off again.
		 */
		public Builder setMaxCount(int maxCount) {
			this.maxCount = maxCount;
			this.maxCountEnabled = true;
			return this;
		}

		public Builder setMaxCountEnabled(boolean maxCountEnabled) {
			this.maxCountEnabled = maxCountEnabled;
			return this;
		}

		/**
		 * Like setMaxCount, this also turns the distance check on.
		 */
		public Builder setMinDistance(int minDistance) {
			this.minDistance = minDistance;
			this.minDistanceEnabled = true;
			return this;
		}

		public Builder setMinDistanceEnabled(boolean minDistanceEnabled) {
			this.minDistanceEnabled = minDistanceEnabled;
			return this;
		}

		public Builder setPingOnly(boolean pingOnly) {
			this.pingOnly = pingOnly;
			return this;
		}

		public Builder setTestParams(TestParams testParams) {
			this.testParams = testParams;
			return this;
		}

		public Builder setTestType(TestType testType) {
			this.testType = testType;
			return this;
		}
	}
}
