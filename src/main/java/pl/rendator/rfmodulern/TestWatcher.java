/*
 * Turns the progress of a speed test run from ISpeedtestManager into React Native JavaScript
 * events. start() resets the gauges and subscribes an observer to the manager's current test. Each
 * status the observer gets becomes a ping, download, upload or final event, whose payload
 * prepareParams builds. Speeds are scaled to kbps or Mbps, and the download and upload gauges
 * widen in steps of one or two times a power of ten as faster values arrive. testStep, both gauges
 * and lastTestStatus are shared between the public control methods and the observer callback.
 */
package pl.rendator.rfmodulern;

import android.os.Handler;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import pl.rendator.rfmodulern.observable.BaseObservable;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestWatcher {
    private static final String TAG = TestWatcher.class.getSimpleName();

    private final LifecycleOwner lifecycleOwner;
    private final ISpeedtestManager speedtestManager;
    private final ReactContext reactContext;

    private final BaseObservable<ISpeedtestManager.TestStatus> testStatusObserver;

    /**
     * Set for every non-null status, including ALL_TESTS_DONE ones that emit nothing; null until
     * the first status arrives.
     */
    private ISpeedtestManager.TestStatus lastTestStatus;
    private final static String ERROR_VALUE = "0";
    private final static String UNKNOWN_VALUE = "?";
    /**
     * Speeds are divided by these to get megabits and kilobits, since 125,000 bytes make one
     * megabit and 125 bytes make one kilobit.
     */
    private static final int B_in_Mb = 125000;
    private static final int B_in_kb = 125;
    private static final int b_in_Mb = 1000000;
    private static final int b_in_kb = 1000;
    /**
     * Each pair holds the gauge maximum in raw speed units and its six labels. start() sets them,
     * and during a run they are only replaced by a larger range.
     */
    private Pair<Double, String[]> downloadGauge;
    private Pair<Double, String[]> uploadGauge;
    /**
     * createGauge(125) gives labels 0k through 5k and a maximum of 625, which is 5 kbps.
     * LABELS_COUNT is a compile-time constant, so it already reads 6 while this instance field is
     * set.
     */
    private final Pair<Double, String[]> DEFAULT_GAUGE = createGauge(125);
    private static final int LABELS_COUNT = 6;

    public TestWatcher(ISpeedtestManager speedtestManager,
                       LifecycleOwner lifecycleOwner, Handler handler, ReactContext reactContext) {
        this.speedtestManager = speedtestManager;
        this.lifecycleOwner = lifecycleOwner;
        this.reactContext = reactContext;

        lastTestStatus = null;
        testStep = TestStep.NOT_STARTED;

        // Each callback updates lastTestStatus and testStep and emits at most one event. The ping,
        // download and upload branches differ only in gauge handling and event mapping.
        testStatusObserver = new BaseObservable<ISpeedtestManager.TestStatus>(handler) {
            @Override
            protected void observableChanged(ISpeedtestManager.TestStatus testStatus) {
                // Null statuses are ignored and leave lastTestStatus unchanged.
                if (testStatus == null)
                    return;
                Log.d(TAG, testStatus.toString());
                final String targetName = testStatus.testResult.targetName;
                final String targetAddress = testStatus.testResult.targetAddress;

                lastTestStatus = testStatus;
                final ISpeedtestManager.TestResult t = testStatus.testResult;
                switch (testStatus.testEvent) {
                    case STARTED:
                    case PROGRESS:
                    case FINISHED:
                        switch (testStatus.test.getTestType()) {
                            case LATENCY: {
                                // Ping uses a fixed 0-100 range with no maximum, and its current
                                // value is a rounded millisecond count.
                                sendEvent(getReactEventForPing(testStatus.testEvent),
                                        prepareParams(true, t.isError,
                                        TestStep.PING, new String[]{"0","100"},
                                        formatPingValue(testStatus.value), null,
                                        formatPingUnit(testStatus.value), testStatus.progress,
                                        pingValue(t),
                                        downloadValue(t), uploadValue(t),
                                        geterrorReasonsAsString(t.errorReasons),
                                                targetName, targetAddress));
                                testStep = TestStep.PING;
                            } break;
                            case DOWNLOAD: {
                                // The gauge only grows: a speed above the current maximum picks a
                                // new range from getGauge. For example, 3,000,000 replaces the 625
                                // default with a maximum of 6,250,000 (50 Mbps). start() must run
                                // before this branch, because it reads the gauge start() sets.
                                if (testStatus.value != null && testStatus.value > downloadGauge.first) {
                                    downloadGauge = getGauge(testStatus.value);
                                }
                                sendEvent(getReactEventForDownload(testStatus.testEvent),
                                        prepareParams(true, t.isError, TestStep.DOWNLOAD,
                                                downloadGauge.second, formatSpeedValue(testStatus.value),
                                                formatSpeedValue(downloadGauge.first),
                                                formatSpeedUnit(testStatus.value), testStatus.progress,
                                                pingValue(t), downloadValue(t), uploadValue(t),
                                                geterrorReasonsAsString(t.errorReasons), targetName, targetAddress));
                                testStep = TestStep.DOWNLOAD;
                            } break;
                            case UPLOAD: {
                                // Follows the same growing-gauge rule as download, but is tracked
                                // separately, so upload starts from the default range.
                                if (testStatus.value != null && testStatus.value > uploadGauge.first) {
                                    uploadGauge = getGauge(testStatus.value);
                                }
                                sendEvent(getReactEventForUpload(testStatus.testEvent),
                                        prepareParams(true, t.isError, TestStep.UPLOAD,
                                                uploadGauge.second, formatSpeedValue(testStatus.value),
                                                formatSpeedValue(uploadGauge.first),
                                                formatSpeedUnit(testStatus.value), testStatus.progress,
                                                pingValue(t), downloadValue(t), uploadValue(t),
                                                geterrorReasonsAsString(t.errorReasons),
                                                targetName, targetAddress));
                                testStep = TestStep.UPLOAD;
                            } break;
                        }
                        break;
                    case ALL_TESTS_DONE: {
                        // A final status that arrives before any phase was reported emits nothing,
                        // so a run that never reached ping, download or upload sends no finished
                        // or error event.
                        if (testStep == null || testStep == TestStep.NOT_STARTED || testStep == TestStep.PREPARATION) {
                            return;
                        }
                        // The overall isError flag chooses between ERROR_OCCURRED and
                        // TEST_FINISHED, and the current value and progress are sent as zero.
                        sendEvent(t.isError ? ReactEvent.ERROR_OCCURRED : ReactEvent.TEST_FINISHED,
                                prepareParams(true, t.isError,
                                TestStep.FINISHED, new String[]{"0","100"},
                                0.0, null, "ms", 0d,
                                pingValue(t),
                                downloadValue(t), uploadValue(t),
                                geterrorReasonsAsString(t.errorReasons),
                                        targetName, targetAddress));
                    } break;
                }
            }
        };
    }

    /**
     * Emits TEST_STARTED carrying only preparation fields, with no results, errors or target, so
     * listeners see the test before the first status arrives.
     */
    public void prepare() {
        WritableMap map = prepareParams(true, false, TestStep.PREPARATION,
                new String[]{"0","100"}, 0d, null, "ms",  0d,
                null, null, null, null, null, null);
        sendEvent(ReactEvent.TEST_STARTED, map);
        testStep = TestStep.PREPARATION;
    }

    /**
     * Resets both gauges to the 5 kbps default and testStep to PREPARATION before subscribing, so
     * a new run never reuses the previous run's range.
     */
    public void start() {
        downloadGauge = DEFAULT_GAUGE;
        uploadGauge = DEFAULT_GAUGE;
        testStep = TestStep.PREPARATION;
        testStatusObserver.subscribe(lifecycleOwner, speedtestManager.getCurrent());
    }

    /**
     * Stops the observer, then emits TEST_CANCELLED with no payload. testStep and the gauges keep
     * their values until the next start().
     */
    public void cancel() {
        testStatusObserver.cancel();
        sendEvent(ReactEvent.TEST_CANCELLED, null);
    }

    public ISpeedtestManager.TestStatus getLastTestStatus() {
        return lastTestStatus;
    }

    private void sendEvent(ReactEvent reactEvent, WritableMap params) {
        Log.d(TAG, reactEvent.toString() + " -> " + params);
        // The event name is the enum constant's name, such as PING_STARTED, and JavaScript
        // listeners must use that exact string.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(
                String.valueOf(reactEvent), params);
    }

    public enum ReactEvent {
        TEST_STARTED, TEST_CANCELLED, RESULT_UPDATED, PING_STARTED, PING_FINISHED,
        DOWNLOAD_STARTED, DOWNLOAD_FINISHED, UPLOAD_STARTED, UPLOAD_FINISHED, TEST_FINISHED,
        ERROR_OCCURRED, NETWORK_INFORMATION_UPDATED;
    }

    public enum ErrorReason {
        NO_NETWORK_CONNECTION, DOWNLOAD_FAILED, UPLOAD_FAILED, PING_FAILED, TEST_FAILED
    }

    private enum TestStep {
        NOT_STARTED, PREPARATION, PING, DOWNLOAD, UPLOAD, FINISHED, FINISHED_WITH_ERRORS
    }

    /**
     * The last phase an event was emitted for. prepare() and start() set it, and the
     * ALL_TESTS_DONE branch checks it.
     */
    private TestStep testStep;

    /**
     * Arrays become JSON strings. Null doubles are written as explicit nulls, while null results,
     * target fields and errors are left out of the map.
     */
    private WritableMap prepareParams(boolean testRunning, boolean error, TestStep step, String[] gaugeRange,
                                      Double currentValue, Double max, String unit, Double progress,
                                      String ping, String download, String upload, String[] errors,
                                      String targetName, String targetAddress) {
        final WritableMap map = Arguments.createMap();

        // A null gauge range leaves an empty string in currentGaugeRange rather than dropping the
        // key.
        String gaugeStringJSON = "";
        if (gaugeRange != null) {
            try {
                gaugeStringJSON = new JSONArray(gaugeRange).toString();
            } catch (Exception e) {
                Log.d("[BridgeModule] ERROR", e.getLocalizedMessage());
            }
        }

        String errorsStringJSON = "";
        if (errors != null) {
            try {
                errorsStringJSON = new JSONArray(errors).toString();
            } catch (Exception e) {
                Log.d("[BridgeModule] ERROR", e.getLocalizedMessage());
            }
        }

        map.putBoolean("isTestRunning", testRunning);
        map.putBoolean("isError", error);
        map.putString("currentStep", String.valueOf(step));
        map.putString("currentGaugeRange", gaugeStringJSON);
        map.putString("currentUnit", unit);

        // Only set when errors was non-null. A zero-length array would still be sent as "[]", but
        // geterrorReasonsAsString returns null in that case.
        if (!errorsStringJSON.equals("")) {
            map.putString("errorMessages", errorsStringJSON);
        }

        if (ping != null) map.putString("pingResult", ping);
        if (download != null) map.putString("downloadResult", download);
        if (upload != null) map.putString("uploadResult", upload);

        if (currentValue != null) {
            map.putDouble("currentValue", currentValue);
        } else {
            map.putNull("currentValue");
        }

        if (max != null) {
            map.putDouble("currentMaxValue", max);
        } else {
            map.putNull("currentMaxValue");
        }

        if (progress != null) {
            map.putDouble("currentProgress", progress);
        } else {
            map.putNull("currentProgress");
        }

        if (targetName != null) {
            map.putString("targetName", targetName);
        }

        if (targetAddress != null) {
            map.putString("targetAddress", targetAddress);
        }

        return map;
    }

    /**
     * A failed phase reads "0", an unmeasured one reads "?", and any other result is a formatted
     * string.
     */
    private String pingValue(ISpeedtestManager.TestResult result) {
        return result.pingError ? ERROR_VALUE : formatPing(result.ping);
    }

    private String downloadValue(ISpeedtestManager.TestResult result) {
        return result.downloadError ? ERROR_VALUE : formatSpeed(result.download);
    }

    private String uploadValue(ISpeedtestManager.TestResult result) {
        return result.uploadError ? ERROR_VALUE : formatSpeed(result.upload);
    }

    private String formatPing(Double ping) {
        if (ping == null) return UNKNOWN_VALUE;
        return String.format(Locale.US, "%.1f %s", formatPingValue(ping), formatPingUnit(ping));
    }

    /**
     * Divides by 1,000,000 and rounds to a whole millisecond. For example, 23,600,000 gives 24.0,
     * which formatPing prints as "24.0 ms".
     */
    private double formatPingValue(Double ping) {
        if (ping == null) return 0;

        return Math.round(ping / 1000000);
    }

    private String formatPingUnit(Double ping) {
        return "ms";
    }

    private String formatSpeed(Double speed) {
        if (speed == null) return UNKNOWN_VALUE;
        // For example, 250,000 prints as "2.00 Mbps".
        return String.format(Locale.US, "%.2f %s", formatSpeedValue(speed), formatSpeedUnit(speed));
    }

    private String formatSpeedShort(Double speed) {
        if (speed == null) return UNKNOWN_VALUE;
        // Gauge labels have no decimals and no space: 1,250,000 gives "10M" and 0 gives "0k".
        return String.format(Locale.US, "%.0f%s", formatSpeedValue(speed), formatSpeedUnitShort(speed));
    }

    private double formatSpeedValue(Double speed) {
        if (speed == null) return 0;
        // The cut-off B_in_Mb / 10 is the integer 12,500 (0.1 Mbps). So 250,000 gives 2.0 Mbps and
        // 10,000 gives 80 kbps. formatSpeedUnit and formatSpeedUnitShort use the same cut-off, so
        // number and unit agree.
        return speed > (B_in_Mb / 10) ? (speed / B_in_Mb) : (speed / B_in_kb);
    }

    private String formatSpeedUnitShort(Double speed) {
        if (speed == null) return UNKNOWN_VALUE;
        return speed > (B_in_Mb / 10) ? "M" : "k";
    }

    private String formatSpeedUnit(Double speed) {
        if (speed == null) return UNKNOWN_VALUE;
        return speed > (B_in_Mb / 10) ? "Mbps" : "kbps";
    }

    /**
     * Scales the speed in kbps down to at most 10 while counting powers of ten, then uses a step
     * of 1 or 2 times that power. Example: 3,000,000 is 24,000 kbps, which reduces to 2.4 with
     * counter 10,000. Since 2.4 is at most 5, the step is 1,250,000 (10 Mbps) and the maximum is
     * 50 Mbps. Five steps always reach at least the speed.
     */
    private Pair<Double, String[]> getGauge(Double speed) {
        double value = speed == null ? 0 : speed / B_in_kb;
        int counter = 1;
        while (value > 10) {
            value = value / 10;
            counter = counter * 10;
        }
        return createGauge((value > 5 ? 2.0 : 1.0) * counter * B_in_kb);
    }

    /**
     * value is the step between labels. The six labels run from zero to five steps, and the
     * returned maximum equals the top label.
     */
    private Pair<Double, String[]> createGauge(double value) {
        final String[] valueRange = new String[LABELS_COUNT];

        for (int i = 0; i < valueRange.length; i++) {
            valueRange[i] = formatSpeedShort(value * i);
        }

        final Pair<Double, String []> result = new Pair<>(value * (LABELS_COUNT - 1), valueRange);
        Log.d(TAG, "Creating gauge for "+ value + ": " + result.first +" -> " + Arrays.toString(
                result.second));
        return result;
    }

    /**
     * PROGRESS, like any other event besides STARTED and FINISHED, maps to RESULT_UPDATED; the
     * download and upload mappings below follow the same pattern.
     */
    private ReactEvent getReactEventForPing(ISpeedtestManager.TestEvent testEvent) {
        switch (testEvent) {
            case STARTED:
                return ReactEvent.PING_STARTED;
            case FINISHED:
                return ReactEvent.PING_FINISHED;
            default:
                return ReactEvent.RESULT_UPDATED;
        }
    }

    private ReactEvent getReactEventForDownload(ISpeedtestManager.TestEvent testEvent) {
        switch (testEvent) {
            case STARTED:
                return ReactEvent.DOWNLOAD_STARTED;
            case FINISHED:
                return ReactEvent.DOWNLOAD_FINISHED;
            default:
                return ReactEvent.RESULT_UPDATED;
        }
    }

    private ReactEvent getReactEventForUpload(ISpeedtestManager.TestEvent testEvent) {
        switch (testEvent) {
            case STARTED:
                return ReactEvent.UPLOAD_STARTED;
            case FINISHED:
                return ReactEvent.UPLOAD_FINISHED;
            default:
                return ReactEvent.RESULT_UPDATED;
        }
    }

    /**
     * Maps SDK reasons to ErrorReason names and drops reasons that have no mapping. It returns
     * null rather than an empty array, so prepareParams leaves out errorMessages.
     */
    private String[] geterrorReasonsAsString(EnumSet<Reason> errorReasons) {
        if (errorReasons == null || errorReasons.isEmpty()) return null;
        List<String> errors = new ArrayList<>(errorReasons.size());
        for (Reason r : errorReasons) {
            ErrorReason er = getErrorReason(r);
            if (er == null) continue;
            errors.add(String.valueOf(er));
        }
        return errors.isEmpty() ? null :
                errors.toArray(new String[errors.size()]);
    }

    /**
     * A null or unlisted reason returns null, which the caller skips.
     */
    private ErrorReason getErrorReason(Reason r) {
        if (r == null) return null;
        switch (r) {
            case LATENCY_FAILED: return ErrorReason.PING_FAILED;
            case DOWNLOAD_FAILED: return ErrorReason.DOWNLOAD_FAILED;
            case UPLOAD_FAILED: return ErrorReason.UPLOAD_FAILED;
            case TEST_FAILED: return ErrorReason.TEST_FAILED;
            default: return null;
        }
    }
}
