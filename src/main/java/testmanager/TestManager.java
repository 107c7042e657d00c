/*
 * Runs measurement tests one at a time and publishes their lifecycle to the rest of the app.
 * startTest hands a test to a layered runner. The outer layer turns canStart off on STARTED and
 * back on at DONE or CANCEL, and wraps warm-up and targeted runners around an inner queue-backed
 * layer. On each event the inner layer stamps the test with location, telephony and signal-store
 * readings, saves and zips data for storing types, sends local broadcasts for user-originated
 * tests and republishes the event through progressEvents. The caller's listener is called last in
 * each layer.
 */
package testmanager;

import android.content.Intent;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.task.Task;
import app.cell.model.CellStrategy;
import connection.ConnectionKind;
import app.di.ParseConfigManager;
import app.di3.MeasurementExporter;
import app.livedata.MainThreadDispatcher;
import app.location.LocationTracker;
import app.location.TimestampedLocation;
import app.logging.Log2;
import app.parse.UserSessionManager;
import app.registry.ParseHelper;
import net.dalvetix.TaskListener;
import net.dalvetix.TaskQueue;
import net.dalvetix.TestResult;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.ForwardingTestListener;
import pl.rendator.rfcore.parse.check.RunStatus;
import pl.rendator.rfcore.parse.check.TargetedTestRunner;
import pl.rendator.rfcore.parse.check.WarmUpTestRunner;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalSnapshot;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalStrengths;
import pl.rendator.rfcore.signal.TelephonyState;

/**
 * Scoped as a singleton for the injector, so all callers that receive it share one runner, one
 * canStart value and one progress throttle timestamp.
 */
@Singleton
public class TestManager {
    private static final String TAG = "a";

    private final ParseConfigManager dataSource;
    private final LocationTracker locationProvider;
    private final LocalBroadcastManager broadcastManager;
    private final MainThreadDispatcher liveDataBus;
    private final SignalMonitor signalMonitor;
    private final SignalStore signalStore;
    private final MeasurementExporter zipBuilder;
    private final UserSessionManager sessionManager;
    /**
     * Outermost listener built by createTestRunner; every start and stop from this class goes
     * through it.
     */
    private final TaskListener<BaseParseTest<? extends TestResult>> testRunner;
    /**
     * True while no test is running; written only through setWorking in the outer runner layer.
     */
    private final MutableLiveData<Boolean> canStart;
    /**
     * Each lifecycle event paired with its test, published by the inner runner layer after that
     * layer's bookkeeping for the event.
     */
    private final MutableLiveData<Pair<Task.Event, BaseParseTest<? extends TestResult>>> progressEvents;
    private final LiveData<BaseParseTest<? extends TestResult>> results;

    /**
     * Epoch millis of the last progress broadcast, shared by all tests; it starts at 0, so the
     * first progress update always passes the throttle.
     */
    private long lastProgressTime;

    @Inject
    public TestManager(ParseConfigManager dataSource,
                       LocalBroadcastManager broadcastManager,
                       LocationTracker locationProvider,
                       MainThreadDispatcher liveDataBus,
                       SignalMonitor signalMonitor,
                       MeasurementExporter zipBuilder,
                       UserSessionManager sessionManager,
                       SignalStore signalStore) {
        this.dataSource = dataSource;
        this.locationProvider = locationProvider;
        this.broadcastManager = broadcastManager;
        this.liveDataBus = liveDataBus;
        this.signalMonitor = signalMonitor;
        this.signalStore = signalStore;
        this.zipBuilder = zipBuilder;
        this.sessionManager = sessionManager;
        // The runner's callbacks read canStart and progressEvents only when events fire, so
        // building it before those fields are assigned works as long as no test starts inside this
        // constructor.
        this.testRunner = createTestRunner();

        // Starts true so a test can be started at once; the overrides only add debug logging, and
        // postValue from setWorking ends in setValue on the main thread, so posted values are
        // logged too.
        this.canStart = new MutableLiveData<Boolean>(true) {
            @Override
            public Boolean getValue() {
                Boolean value = super.getValue();
                Log2.debug(TAG, "get canStart = " + value);
                return value;
            }

            @Override
            public void setValue(Boolean value) {
                Log2.debug(TAG, "set canStart = " + value);
                super.setValue(value);
            }
        };
        this.progressEvents = new MutableLiveData<>();
        // Every published event is mapped to its test, so observers of results see STARTED,
        // PROGRESS, FINISHED and DONE alike, not only completed tests.
        this.results = Transformations.map(progressEvents, p -> (BaseParseTest) p.second);

        // The observer only logs each update of the grouped signal values; it is registered with
        // no matching removal in this class.
        liveDataBus.observeForever(SignalStore.toLiveDataGroup(
                signalStore.APN,
                signalStore.REGISTERED_CELL,
                signalStore.USER,
                signalStore.NETWORK_TYPE,
                signalStore.STRENGTH,
                signalStore.CONNECTION_TYPE,
                signalStore.VOICE_REGISTRATION_STATE,
                signalStore.CONNECTION_STATE
        ), x -> {
            Log2.debug(TAG, "TestManager signals updated");
        });
    }

    /**
     * Builds two ForwardingTestListener layers: an inner one over a TaskQueue that does per-test
     * bookkeeping, and an outer one over WarmUpTestRunner and TargetedTestRunner wrapped around
     * the inner one that tracks the busy state.
     */
    private TaskListener<BaseParseTest<? extends TestResult>> createTestRunner() {
        final ForwardingTestListener testRunner = new ForwardingTestListener(new TaskQueue<>()) {
            @Override
            public void stop() {
                if (!isRunning()) {
                    return;
                }

                BaseParseTest current = (BaseParseTest) getCurrent();
                if (current == null) {
                    return;
                }

                current.cancel();
            }

            @Override
            public <W extends BaseParseTest<? extends TestResult>> boolean start(W parent, Task.Listener<W> listener) {
                return super.start(parent, new Task.Listener<W>() {
                    @Override
                    public void onEvent(Task.Event event, W test) {
                        // Bookkeeping runs before publishing, so observers and the caller see a
                        // test already stamped for the event; CANCEL has no case and is only
                        // published and forwarded.
                        switch (event) {
                            case STARTED:
                                announceStart(test);
                                break;
                            case PROGRESS:
                                reportProgress(test);
                                break;
                            case FINISHED:
                                finish(test);
                                break;
                            case DONE:
                                handleDone(test);
                                break;
                        }

                        Pair<Task.Event, W> eventKey = new Pair<>(event, test);

                        // PROGRESS uses postValue, so several progress events posted before the
                        // main thread runs collapse into the latest one; the other events go
                        // through liveDataBus instead.
                        if (event == Task.Event.PROGRESS) {
                            progressEvents.postValue((Pair) eventKey);
                        } else {
                            liveDataBus.setValue((MutableLiveData) progressEvents, (Pair) eventKey);
                        }

                        // A null caller listener is allowed; the event is then only published.
                        if (listener != null) {
                            listener.onEvent(event, test);
                        }
                    }

                    // Pauses ParseHelper until handleDone resumes it, then records the start time,
                    // last location, operator, roaming, SSID, signal strengths and signal-store
                    // values. Location and snapshot fields are set only when those are non-null.
                    public void announceStart(final W test) {
                        Log2.debug(TAG, "start to execute test: " + test.getClassName());

                        ParseHelper.setPaused(true);

                        TimestampedLocation timestampedLocation = locationProvider.getLastLocation2();

                        test.setStartTime(new Date());
                        if (timestampedLocation != null) {
                            test.setStartPosLongitude(timestampedLocation.getLongitude());
                            test.setStartPosLatitude(timestampedLocation.getLatitude());
                            test.setStartPosAccuracy((int) timestampedLocation.getAccuracy());
                            test.setStartPosTime(new Date(timestampedLocation.getTime2()));
                            test.setStartPosIsFromMock(timestampedLocation.isFromMockProvider());
                            test.setStartPosMockEnabled(timestampedLocation.isMockEnabled());
                        }

                        // With no snapshot, operator stays null, so the start info gets no
                        // networkOperator key and no telephony or strength fields are set.
                        SignalSnapshot signalSnapshot = signalMonitor.getCollector();
                        TelephonyState telephonyState = signalSnapshot == null ? null : signalSnapshot.getNetwork();
                        String operator = null;
                        if (telephonyState != null) {
                            operator = telephonyState.getNetworkOperator().getValue();
                            test.setStartNetworkOperator(operator);
                            test.setStartNetworkOperatorName(telephonyState.getNetworkOperator().getValue());
                            test.setStartIsRoaming(telephonyState.getRoaming().getValue());
                            test.setStartSsid(telephonyState.getSsid().getValue());
                        }

                        SignalStrengths signalStrengths = signalSnapshot == null ? null : signalSnapshot.getSignal();
                        if (signalStrengths != null) {
                            test.setStartGsmSignalStrength(signalStrengths.getGsmStrength().getValue());
                            test.setStartLteSignalStrength(signalStrengths.getLteStrength().getValue());
                            test.setStartLteRsrp(signalStrengths.getLteRsrp().getValue());
                        }

                        // These signal-store reads have no null checks: each entry, and for the
                        // two state fields the inner value as well, must be non-null when a test
                        // starts or this throws.
                        test.setStartConnectionState(TestManager.this.signalStore.CONNECTION_STATE.getValue().getValue().value);
                        test.setStartServiceState(TestManager.this.signalStore.VOICE_REGISTRATION_STATE.getValue().getValue().value);
                        test.setStartDbm(TestManager.this.signalStore.STRENGTH.getValue().getValue());

                        NetworkType2 networkType = TestManager.this.signalStore.NETWORK_TYPE.getValue().getValue();
                        ConnectionKind connectionType = TestManager.this.signalStore.CONNECTION_TYPE.getValue().getValue();
                        test.setStartConnectionType(connectionType);
                        test.setStartNetworkType(networkType);
                        test.setStartApn(TestManager.this.signalStore.APN.getValue().getValue());
                        CellStrategy cell = TestManager.this.signalStore.REGISTERED_CELL.getValue().getValue();
                        if (cell != null) {
                            test.setStartCid(cell.getGlobalCellId());
                            test.setStartLac(cell.getRssi());
                        }

                        // Merges network type, connection type, operator and cell into the
                        // existing start info, creating the JSON object if the test had none.
                        JSONObject startInfo = test.getStartInfo();
                        startInfo = appendNetworkInfo(startInfo, cell, networkType, connectionType, operator);
                        test.setStartInfo(startInfo);

                        test.setLast(TestManager.this.dataSource.getState().getRegistry());
                        test.setState(RunStatus.STARTED);

                        // Sent only for user-originated tests, as broadcastEvent filters.
                        broadcastEvent(test, "pl.rendator.sdk.test.START");

                        // Only test types whose storesData flag is set are saved at start, through
                        // the session manager with a 3000 argument, the same call used at finish.
                        if (test.getType().storesData) {
                            TestManager.this.sessionManager.waitForTask(TestManager.this.sessionManager.saveEntity(test, 3000));
                        }
                    }

                    // Reads the test's current progress; the value may be dropped by the
                    // one-second throttle in sendProgress.
                    public void reportProgress(final W test) {
                        sendProgress(test, test.getProgress());
                    }

                    @SneakyThrows
                    public void finish(final W test) {
                        Log2.debug(TAG, "Finished test, finalizing");
                        // Times the whole finalize step, including save and post wait, for the
                        // closing log line.
                        final long startTime = System.currentTimeMillis();

                        Log2.debug(TAG, "finished execution test: " + test.getClassName());
                        final  TimestampedLocation timestampedLocation = TestManager.this.locationProvider.getLastLocation2();
                        test.setEndTime(new Date());
                        if (timestampedLocation != null) {
                            test.setEndPosLongitude(timestampedLocation.getLongitude());
                            test.setEndPosLatitude(timestampedLocation.getLatitude());
                            test.setEndPosAccuracy((int)timestampedLocation.getAccuracy());
                            test.setEndPosTime(new Date(timestampedLocation.getTime2()));
                            test.setEndPosIsFromMock(timestampedLocation.isFromMockProvider());
                            test.setEndPosMockEnabled(timestampedLocation.isMockEnabled());
                        }

                        SignalSnapshot collector = TestManager.this.signalMonitor.getCollector();
                        TelephonyState telephonyState = collector == null ? null : collector.getNetwork();
                        String operator = null;

                        if (telephonyState != null) {
                            operator = telephonyState.getNetworkOperator().getValue();
                            test.setEndNetworkOperator(operator);
                            test.setEndIsRoaming(telephonyState.getRoaming().getValue());
                            test.setEndApn(TestManager.this.signalStore.APN.getValue().getValue());

                            // Strengths are read only when telephony state exists and are not
                            // null-checked themselves.
                            SignalStrengths signalStrengths = collector.getSignal();
                            test.setEndGsmSignalStrength(signalStrengths.getGsmStrength().getValue());
                            test.setEndLteSignalStrength(signalStrengths.getLteStrength().getValue());
                            test.setEndLteRsrp(signalStrengths.getLteRsrp().getValue());
                        }

                        test.setEndConnectionState(TestManager.this.signalStore.CONNECTION_STATE.getValue().getValue().value);
                        test.setEndDbm(TestManager.this.signalStore.STRENGTH.getValue().getValue());

                        NetworkType2 networkType = TestManager.this.signalStore.NETWORK_TYPE.getValue().getValue();
                        ConnectionKind connectionType = TestManager.this.signalStore.CONNECTION_TYPE.getValue().getValue();
                        test.setEndConnectionType(connectionType);
                        test.setEndNetworkType(networkType);
                        test.setEndApn(TestManager.this.signalStore.APN.getValue().getValue());
                        CellStrategy cell = TestManager.this.signalStore.REGISTERED_CELL.getValue().getValue();
                        if (cell != null) {
                            test.setEndCid(cell.getGlobalCellId());
                            test.setEndLac(cell.getRssi());
                        }

                        JSONObject endInfo = test.getEndInfo();
                        endInfo = appendNetworkInfo(endInfo, cell, networkType, connectionType, operator);
                        test.setEndInfo(endInfo);

                        test.setState(RunStatus.FINISHED);

                        // Exports measurements between the test's start and end times; a null
                        // result leaves the data fields unset, and any exception is only logged,
                        // so the test is still saved without attached data.
                        if (test.getType().storesData) {
                            try {
                                MeasurementExporter.ExportResult exportResult = TestManager.this.zipBuilder.exportMeasurements(
                                        test.getStartTime(),
                                        test.getEndTime()
                                );

                                if (exportResult != null) {
                                    test.setData(new ParseHelper.FileAttachment(exportResult.file, "signal.zip", true));
                                    test.setDataVersion(exportResult.version);
                                    test.setDataCount(exportResult.count);
                                }
                            } catch (Exception e) {
                                Log2.verbose(TAG, "Error preparing zip", e);
                            }
                        }

                        test.add(TestManager.this.dataSource.getState().getRegistry());

                        broadcastEvent(test, "pl.rendator.sdk.test.END");

                        // The save time is measured so it counts against the post wait rather than
                        // adding to it.
                        final long startWait = System.currentTimeMillis();
                        if (test.getType().storesData) {
                            TestManager.this.sessionManager.waitForTask(TestManager.this.sessionManager.saveEntity(test, 3000));
                        }

                        long waitedMillis = System.currentTimeMillis() - startWait;
                        // Example: postWait 5000 with a 1200 ms save sleeps 3800 ms; a 6000 ms
                        // save gives -1000, which clampWait turns into -1, so no sleep; postWait
                        // 90000 with an instant save is capped at 60000.
                        int waitDuration = test.getPostWait() - (int)waitedMillis;
                        waitDuration = clampWait(waitDuration);

                        if (waitDuration > 0) {
                            try {
                                Log2.debug(TAG, "Post wait " + waitDuration);
                                // Sleeps on the thread delivering the FINISHED callback; an
                                // interrupt ends the wait early and is only logged.
                                Thread.sleep(waitDuration);
                            } catch (InterruptedException e) {
                                Log2.info(TAG, "Post wait interrupted");
                            }
                        }

                        final long stopTime = System.currentTimeMillis();
                        final long finalizeDuration = stopTime - startTime;
                        Log2.debug(TAG, "Finalizing test " + test.getClassName() + " took " + finalizeDuration + " ms");
                    }

                    // Adds only the non-null values, overwriting any existing keys of the same
                    // name; each put swallows its own JSONException, so one failure does not stop
                    // the rest. A non-null info is updated in place and returned.
                    private JSONObject appendNetworkInfo(JSONObject info, CellStrategy cell, NetworkType2 networkType, ConnectionKind connectionType, String operator) {
                        if (info == null) {
                            info = new JSONObject();
                        }

                        if (networkType != null) {
                            try {
                                info.put("networkType", networkType.name());
                            } catch (JSONException e) {}
                        }

                        if (connectionType != null) {
                            try {
                                info.put("connectionType", connectionType.name());
                            } catch (JSONException e) {}
                        }

                        if (operator != null) {
                            try {
                                info.put("networkOperator", operator);
                            } catch (JSONException e) {}
                        }

                        if (cell != null) {
                            try {
                                info.put("registeredCell", cell.toJson());
                            } catch (JSONException e) {}
                        }

                        return info;
                    }

                    // Resumes ParseHelper, paused in announceStart, and sends the DONE broadcast
                    // for user-originated tests.
                    private void handleDone(final W test) {
                        ParseHelper.setPaused(false);
                        broadcastEvent(test, "pl.rendator.sdk.tests.DONE");
                    }

                    // Skips tests not started by the user. The throttle is shared across tests,
                    // and dropped updates are not resent: updates at 0, 400 and 1000 ms send the
                    // first and third only.
                    private void sendProgress(final W test, int progress) {
                        if (test == null || !test.getOriginator().isUserOriginated()) {
                            return;
                        }

                        // at most one progress broadcast per second
                        long tNow = new Date().getTime();
                        if (tNow - lastProgressTime < 1000) {
                            return;
                        }

                        lastProgressTime = tNow;

                        final Intent intent = new Intent("pl.rendator.sdk.test.PROGRESS");
                        intent.putExtra("progress", progress);

                        TestManager.this.broadcastManager.sendBroadcast(intent);
                    }

                    // Skips tests not started by the user; the intent carries the test's type and
                    // originator as extras under the action name given.
                    private void broadcastEvent(final W test, final String eventName) {
                        if (test == null || !test.getOriginator().isUserOriginated()) {
                            return;
                        }

                        final Intent intent = new Intent(eventName);
                        intent.putExtra("testType", test.getType());
                        intent.putExtra("testOriginator", test.getOriginator());

                        TestManager.this.broadcastManager.sendBroadcast(intent);
                    }

                    // Non-positive waits become -1, which the caller treats as no sleep; longer
                    // waits are capped at 60000 ms.
                    private int clampWait(int duration) {
                        if (duration <= 0) {
                            return -1;
                        }

                        if (duration > 60000) {
                            return 60000;
                        }

                        return duration;
                    }
                });
            }
        };

        // The outer layer wraps the inner queue listener in TargetedTestRunner and
        // WarmUpTestRunner, so starts and stops pass through both before reaching the queue.
        return new ForwardingTestListener(new WarmUpTestRunner(new TargetedTestRunner(testRunner))) {

            // Posts the inverse of the working flag, so canStart becomes false while a test runs;
            // postValue lets this be called off the main thread, and the value lands later.
            public void setWorking(boolean working) {
                Log2.debug(TAG, "Test manager working: " + working);

                TestManager.this.canStart.postValue(!working);
            }

            @Override
            public <W extends BaseParseTest<? extends TestResult>> boolean start(W parent, Task.Listener<W> listener) {
                // CANCEL frees canStart just as DONE does; every event, including these, is then
                // forwarded to the caller's listener when one is given.
                return super.start(parent, (event, test) -> {
                    Log2.debug(TAG, "Callback event " + event);
                    switch (event) {
                        case STARTED:
                            setWorking(true);
                            break;
                        case DONE:
                        case CANCEL:
                            setWorking(false);
                            break;
                    }

                    if (listener != null) {
                        listener.onEvent(event, test);
                    }
                });
            }
        };
    }

    /**
     * Read-only view of whether a new test may start.
     */
    public LiveData<Boolean> getCanStart() {
        return canStart;
    }

    public LiveData<BaseParseTest<? extends TestResult>> getResults() {
        return results;
    }

    /**
     * Exposed as mutable, so callers can also publish into it.
     */
    public MutableLiveData<Pair<Task.Event, BaseParseTest<? extends TestResult>>> getProgressEvents() {
        return progressEvents;
    }

    public TaskListener<BaseParseTest<? extends TestResult>> getTestRunner() {
        return testRunner;
    }

    /**
     * Forwards stop to the outer runner only while it is running; the inner layer then cancels the
     * current test.
     */
    public void stop2() {
        if (!testRunner.isRunning()) {
            return;
        }

        testRunner.stop();
    }

    /**
     * Starts a test with no caller listener.
     */
    public boolean startTest(BaseParseTest<? extends TestResult> test) {
        return startTest(test, (Task.Listener) null);
    }

    /**
     * Calls listener.done only on DONE, not on CANCEL; the listener is called without a null
     * check, so a null one throws when DONE arrives.
     */
    public boolean startTest(BaseParseTest<? extends TestResult> test, OnTestDoneListener listener) {
        return startTest(test, (Task.Event event, BaseParseTest<? extends TestResult> task) -> {
            if (event == Task.Event.DONE) {
                listener.done();
            }
        });
    }

    /**
     * Returns false without starting when the runner is not idle or the test is null; otherwise
     * returns the runner's own start result.
     */
    public boolean startTest(BaseParseTest<? extends TestResult> test, Task.Listener<BaseParseTest<? extends TestResult>> listener) {
        if (!this.testRunner.isIdle()) {
            return false;
        }

        if (test == null) {
            return false;
        }

        return testRunner.start(test, listener);
    }

    /**
     * Callback for callers that only need to know a test reached DONE.
     */
    public interface OnTestDoneListener {
        void done();
    }
}
