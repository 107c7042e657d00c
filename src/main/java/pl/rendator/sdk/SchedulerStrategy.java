package pl.rendator.sdk;

/**
 * How the SDK schedules its test loop; the public names of SchedulerModeSource.ExecutionMode.
 */
public enum SchedulerStrategy {
	NORMAL,
	LOOPING,
	COROUTINES,
	TEST_SCHEDULE_AWARE
}
