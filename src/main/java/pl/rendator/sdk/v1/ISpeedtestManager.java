/*
 * Declares speed-test control: run with access info and TestParams or with no arguments, stop,
 * query running state, and attach or detach a ViewGroup for test display. A separate loop mode is
 * configured through count, minimum-distance and interval setters with matching getters, and is
 * driven by startTestLoop and stopTestLoop. String constants name the test and scheduler
 * notifications.
 */
package pl.rendator.sdk.v1;

import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;

import pl.rendator.sdk.RunTestType;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;

public interface ISpeedtestManager {

	String NOTIFICATION_TEST_START = "pl.rendator.sdk.test.START";
	String NOTIFICATION_TEST_PROGRESS = "pl.rendator.sdk.test.PROGRESS";
	String NOTIFICATION_TEST_END = "pl.rendator.sdk.test.END";
	String NOTIFICATION_TESTS_DONE = "pl.rendator.sdk.tests.DONE";
	String NOTIFICATION_SCHEDULER_STARTED = "pl.rendator.sdk.scheduler.START";
	String NOTIFICATION_SCHEDULER_STOPPED = "pl.rendator.sdk.scheduler.STOP";
	String NOTIFICATION_SCHEDULER_UPDATED = "pl.rendator.sdk.scheduler.UPDATED";


	boolean run(JSONObject accessInfo, TestParams params, boolean startImmediately);

	boolean run();

	TestType getTestType(Intent intent);

	void stop();

	@Deprecated
	void setPingOnly(boolean isPingOnly);

	@Deprecated
	boolean isPingOnly();

	void registerTestView(ViewGroup container);

	void unregisterTestView(ViewGroup container);

	void setRunTestType(RunTestType type);

	RunTestType getRunTestType();

	boolean isRunning();

	void setTestLoopCountEnabled(boolean testLoopCountEnabled);

	/**
	 * Setters take int while getters return long, so a stored count or distance is read back
	 * widened.
	 */
	void setTestLoopCount(int count);

	long getTestLoopCount();

	boolean isTestLoopCountEnabled();

	void setTestLoopMinDistanceEnabled(boolean testLoopMinDistanceEnabled);

	void setTestLoopMinDistance(int distance);

	long getTestLoopMinDistance();

	boolean isTestLoopMinDistanceEnabled();

	void setTestLoopInterval(int interval);

	long getTestLoopInterval();

	boolean startTestLoop();

	void stopTestLoop();

	boolean isTestLoopStarted();
}
