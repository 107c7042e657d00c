/*
 * Exposes a speed-test SDK to React Native JavaScript: SDK setup, starting and cancelling tests,
 * permission requests, network-information and history events, user accounts and billing.
 * initializeSdk must run first, because it fills the manager fields and sets sdkInitialized, which
 * several test and network methods check before touching those managers. LiveData sources are
 * observed through mainLoopHandler on the main looper, with the current activity as lifecycle
 * owner. Their callbacks turn SDK values into WritableMaps or strings and emit them through
 * RCTDeviceEventEmitter. Starting a test is a handshake: startPerformanceTest marks a pending
 * request, and startWhenReady runs it at once or later from the canRun observer. A permission
 * request keeps one pending promise, resolved by finishPermission.
 */
package pl.rendator.rfbenchmarkstd;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import bolts.Task;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.parse.ParseUser;

import j$.util.Objects;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

import pl.rendator.rfmodulern.TestWatcher;
import pl.rendator.sdk.ConnectionType;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v2.IMeasurementManager;
import pl.rendator.sdk.v2.IPermissionManager;
import pl.rendator.sdk.v2.IPermissionManager.Permission;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.SpeedTestResult;

public class BridgeModule extends ReactContextBaseJavaModule {
    /**
     * Serves both as the module name JavaScript looks up through getName and as the log tag;
     * PerformanceTestSummaryMapper logs with it too.
     */
    public static final String TAG = "BridgeModule";
    private static final String EVENT_HISTORY_UPDATED = "HISTORY_UPDATED";
    /**
     * Main-looper handler; LiveData observe and removeObserver must run on the main thread, so
     * every subscription change is posted here.
     */
    private final Handler mainLoopHandler;
    private final ReactApplicationContext reactContext;
    /**
     * SDK singleton from which the speed-test, measurement, user, permission and payment managers
     * are obtained.
     */
    private SdkFactory sdkFactory;
    /**
     * This manager and the next two stay null until initializeSdk assigns them.
     */
    private ISpeedtestManager speedtestManager;
    private IMeasurementManager measurementManager;
    private IUserManager userManager;
    /**
     * Held so unsubscribeFromHistoryUpdates can detach historyObserver from the same LiveData it
     * was attached to.
     */
    private LiveData<List<SpeedTestResult>> testHistoryLiveData;
    /**
     * Last value delivered by the canRun observer, with null treated as true.
     */
    private boolean canStart;
    /**
     * Pending start request; it stays set until a run actually returns a test, so a refused or
     * failed start is retried later.
     */
    private boolean shouldStart;
    /**
     * Handle from the most recent speedtestManager.run(); null when that call returned no test.
     */
    private ISpeedtestManager.ITest currentTest;
    private TestWatcher testWatcher;
    /**
     * Becomes true in initializeSdk once the managers are obtained and measurement is started.
     */
    private final AtomicBoolean sdkInitialized;
    private IPermissionManager permissionManager;
    /**
     * Only one permission request is pending at a time; a new checkPermission call from JavaScript
     * replaces both this promise and currentPermission.
     */
    private Promise currentPermissionPromise;
    private Permission currentPermission;
    /**
     * LiveData currently feeding measurementObserver; null when there is no network-information
     * subscription.
     */
    private LiveData<Measurement> measurementLiveData;
    /**
     * Created in initializeSdk and used only by getLiveId.
     */
    private CoroutineScope bridgeScope;
    /**
     * Reasons from speedtestManager.shouldRun(); canStart reads its current value.
     */
    private LiveData<EnumSet<Reason>> shouldStartReason;
    /**
     * Built once in the constructor with the SDK payment manager; it serves the subscription price
     * and billing-flow calls.
     */
    private final GooglePlayBilling googlePlayBilling;

    /**
     * The same observer instance has to be passed to removeObserver, which is why it is stored in
     * a field.
     */
    private final Observer<List<SpeedTestResult>> historyObserver = this::handleHistoryUpdated;
    /**
     * Kept in a field so the canRun observer can be removed before it is attached again.
     */
    private final Observer<Boolean> canRunObserver = this::setCanStart;
    /**
     * Runs on the main thread for each measurement. It sends NETWORK_INFORMATION_UPDATED even for
     * a null measurement, in which case only an empty networkParameters map is sent.
     */
    private final Observer<Measurement> measurementObserver = measurement -> {
        var reactMap = Arguments.createMap();
        var networkParams = Arguments.createMap();
        if (measurement != null) {
            reactMap.putString("operator", measurement.operator);
            reactMap.putString("currentTechnology", measurement.networkType.name);
            reactMap.putString("signal", measurement.strength);
            reactMap.putString("connectionType", connectionTypeToReactConnectionTypes(measurement.connectionType));
            // The Wi-Fi keys are added only on WIFI connections, and a missing provider is
            // reported as "Wifi".
            if (measurement.connectionType == ConnectionType.WIFI) {
                reactMap.putString("wifiOperator", measurement.wifiProvider == null ? "Wifi" : measurement.wifiProvider);
                reactMap.putString("wifiSSID", measurement.wifiSsid);
            }
            // lac and cid are optional, so each goes into networkParameters only when present.
            if (measurement.lac != null) {
                networkParams.putDouble("lac", measurement.lac);
            }
            if (measurement.cid != null) {
                networkParams.putDouble("cid", measurement.cid);
            }
        }
        reactMap.putMap("networkParameters", networkParams);
        sendEvent(TestWatcher.ReactEvent.NETWORK_INFORMATION_UPDATED, reactMap);
    };

    /**
     * permissionManager is assigned only inside the posted task, so it stays null until the main
     * looper runs that task.
     */
    BridgeModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        mainLoopHandler = new Handler(reactContext.getMainLooper());
        mainLoopHandler.post(() -> {
            sdkFactory = SdkFactory.getInstance();
            permissionManager = sdkFactory.getPermissionManagerV2();
        });
        // The module starts with starting allowed, no pending request and no test.
        canStart = true;
        shouldStart = false;
        currentTest = null;
        sdkFactory = SdkFactory.getInstance();
        sdkInitialized = new AtomicBoolean(false);
        // Each time the host resumes, checkPermission retries any pending permission request, for
        // example after the user returns from a system permission screen; with nothing pending it
        // returns at once.
        reactContext.addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                checkPermission();
            }

            @Override
            public void onHostPause() {

            }

            @Override
            public void onHostDestroy() {

            }
        });

        this.googlePlayBilling = new GooglePlayBilling(reactContext, sdkFactory.getPaymentManager());
    }

    @NonNull
    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Passes the enum constant name through, so WIFI is sent as "WIFI".
     */
    private String connectionTypeToReactConnectionTypes(ConnectionType connectionType) {
        return connectionType.name();
    }

    /**
     * The previous subscription is dropped first, so calling this again does not stack observers.
     * The current activity must be an AppCompatActivity; as lifecycle owner it limits updates to
     * while it is started and detaches the observer when it is destroyed.
     */
    private void subscribeToNetworkInformationChanges() {
        mainLoopHandler.post(() -> {
            unsubscribeFromNetworkInformationChangesOnMainLoop();
            measurementLiveData = measurementManager.getMeasurement();
            measurementLiveData.observe((AppCompatActivity) getCurrentActivity(), measurementObserver);
        });
    }

    /**
     * The field is cleared immediately, but the removal itself is posted and runs on a later
     * main-loop pass.
     */
    private void unsubscribeFromNetworkInformationChangesOnMainLoop() {
        if (measurementLiveData != null) {
            // The posted task runs after the field is cleared (or set anew), so it keeps its own reference.
            LiveData<Measurement> liveData = measurementLiveData;
            mainLoopHandler.post(() -> liveData.removeObserver(measurementObserver));
        }
        measurementLiveData = null;
    }

    /**
     * Seeds canStart synchronously from the current canRun value, which can already launch a
     * pending test. The observer is then removed and re-added on the main thread, so repeated
     * calls leave exactly one registration.
     */
    private void subscribeToTestManager() {
        setCanStart(speedtestManager.canRun().getValue());
        mainLoopHandler.post(() -> {
            speedtestManager.canRun().removeObserver(canRunObserver);
            speedtestManager.canRun().observe(getLifecycleOwner(), canRunObserver);
        });
    }

    /**
     * A null value counts as allowed: for example, null sets canStart to true and calls
     * startWhenReady(false), which runs a test only if a request is already pending.
     */
    private void setCanStart(Boolean canStart) {
        Log.d(TAG, "Can start " + canStart);
        this.canStart = canStart == null || canStart;
        if (this.canStart) {
            startWhenReady(false);
        }
    }

    /**
     * Reached from startPerformanceTest and from the canRun observer on the main thread;
     * synchronized keeps the flag update, run and flag reset together.
     */
    private synchronized void startWhenReady(boolean shouldStart) {
        // The argument can only set the flag, never clear it: with a request pending, a call with
        // false keeps it pending.
        this.shouldStart = this.shouldStart || shouldStart;
        if (!this.shouldStart) {
            return;
        }

        Log.d(TAG, "Trying to run test...");
        // Reads the live canRun value instead of the canStart field, because the field may lag
        // behind the SDK.
        var canRun = speedtestManager.canRun().getValue();
        Log.d(TAG, "Double checking canRun: " + canRun);
        if (canRun != null && canRun) {
            Log.d(TAG, "Trying to run test");
            currentTest = speedtestManager.run();
            // When run() returns null, the SDK is stopped and shouldStart stays true, so the next
            // canRun update tries again.
            if (currentTest == null) {
                speedtestManager.stop();
            } else {
                Log.d(TAG, "Test started");
                testWatcher.start();
                // The request is cleared only after a test has started and the watcher is running.
                this.shouldStart = false;
            }
        } else {
            Log.d(TAG, "Can't run test yet");
        }
    }

    /**
     * Returns null before initialization and also when no measurement has arrived yet.
     */
    private String getOperatorCodeFromSdk() {
        if (!sdkInitialized.get()) {
            return null;
        }
        var measurement = measurementManager.getMeasurement().getValue();
        return measurement == null ? null : measurement.operatorCode;
    }

    private String getSdkVersionFromSdk() {
        if (!sdkInitialized.get()) {
            return null;
        }
        return sdkFactory.getVersionName();
    }

    /**
     * Re-entry point with no arguments, used by onHostResume and passed as the continuation to the
     * permission manager. The permission is copied before posting because finishPermission may
     * clear the field before the task runs.
     */
    public void checkPermission() {
        if (currentPermission == null) {
            return;
        }
        var requestingPermission = currentPermission;
        if (currentPermissionPromise == null) {
            return;
        }
        mainLoopHandler.post(() -> {
            // The three permission levels go through defaultFlow, which is handed this method as
            // its callback; the promise resolves true only when defaultFlow returns true, and
            // otherwise it waits for the callback or the next resume.
            switch (requestingPermission) {
                case OBLIGATORY:
                case RECOMMENDED:
                case MINIMAL:
                    if (permissionManager.defaultFlow(getCurrentActivity(), this::checkPermission)) {
                        finishPermission(true);
                    }
                    break;
                // Any other permission, such as STORAGE, is requested on its own, and the promise
                // resolves with whether it was granted after the request finishes.
                default:
                    if (!permissionManager.hasPermission(requestingPermission)) {
                        permissionManager.requestPermission(requestingPermission,
                                getCurrentActivity(),
                                () -> finishPermission(permissionManager.hasPermission(requestingPermission))
                        );
                    } else {
                        finishPermission(true);
                    }
            }
        });
    }

    /**
     * Takes and clears the pending promise before resolving it, so when both a callback and
     * onHostResume arrive, only the first one resolves it.
     */
    private void finishPermission(boolean result) {
        var promise = currentPermissionPromise;
        if (promise != null) {
            currentPermissionPromise = null;
            currentPermission = null;
            promise.resolve(result);
        }
    }

    /**
     * Records the request and tries it at once; the promise may resolve only later, through a
     * callback or a host resume.
     */
    @ReactMethod
    public void checkPermission(String permission, Promise promise) {
        currentPermissionPromise = promise;
        currentPermission = getPermission(permission);
        checkPermission();
    }

    @ReactMethod
    public void hasPermission(String permission, Promise promise) {
        // Answers straight away without prompting the user.
        promise.resolve(permissionManager.hasPermission(getPermission(permission)));
    }

    /**
     * Unknown strings fall back to RECOMMENDED; for example "LOCATION" maps to RECOMMENDED.
     */
    private Permission getPermission(String permission) {
        switch (permission) {
            case "MINIMAL":
                return Permission.MINIMAL;
            case "OBLIGATORY":
                return Permission.OBLIGATORY;
            case "STORAGE":
                return Permission.STORAGE;
            case "RECOMMENDED":
            default:
                return Permission.RECOMMENDED;
        }
    }

    /**
     * Returns false for request codes the permission manager does not own, so the caller can
     * handle them; for its own codes it hands the result over and continues with checkPermission.
     */
    public boolean checkPermission(int requestCode) {
        if (!permissionManager.isPermissionResult(requestCode)) {
            return false;
        }
        permissionManager.handlePermissionResult(getCurrentActivity(), requestCode, this::checkPermission);
        return true;
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void initializeSdk(Promise promise) {
        try {
            speedtestManager = sdkFactory.getSpeedtestManagerV2(); // Manages the execution of a speedtest
            measurementManager = sdkFactory.getMeasurementManagerV2();
            userManager = sdkFactory.getUserManager(); // Handles user's information, such as credentials and feature subscriptions
            measurementManager.start(); // Initializes network information detection
            measurementManager.bindService(getCurrentActivity()); //Binds to the network information detection
            sdkInitialized.set(true);
            shouldStartReason = speedtestManager.shouldRun();
            // The current activity is cast to AppCompatActivity for the watcher, as it is for the
            // lifecycle owner.
            testWatcher = new TestWatcher(speedtestManager, (AppCompatActivity) getCurrentActivity(), mainLoopHandler, reactContext);
            // Async tasks decoupled from the 'bridge' lifecycle
            bridgeScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));
            // From now on every change of the current user is sent as LOGGED_IN with username and
            // email, or as LOGGED_OUT.
            mainLoopHandler.post(() -> userManager.current().observe(getLifecycleOwner(), this::handleNewCurrentUser));

            mainLoopHandler.post(() -> speedtestManager.getTestSchedulerState().observe(getLifecycleOwner(), this::handleTestSchedulerStartedUpdate));

            // This observer only logs the reasons; canStart reads the value separately.
            mainLoopHandler.post(() -> shouldStartReason.observe(getLifecycleOwner(), (reasons) -> {
                Log.d(TAG, "Should start " + reasons);
            }));

            Log.d("[BridgeModule] INFO", "SDK HAS STARTED: true");
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "error initializing sdk " + e);
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    /**
     * Every observer uses the current activity as lifecycle owner, which requires it to be an
     * AppCompatActivity.
     */
    private LifecycleOwner getLifecycleOwner() {
        return (AppCompatActivity) getCurrentActivity();
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void getLiveId(Promise promise) {
        // The Kotlin helper runs in bridgeScope and settles the promise itself.
        LiveIdRequesterKt.getLiveId(bridgeScope, sdkFactory, promise);
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void startPerformanceTest() {
        // each time the test is requested the canRun should be checked again
        if (!sdkInitialized.get()) {
            return;
        }
        // The watcher is prepared before the run is attempted, so it is ready if the test starts
        // immediately.
        testWatcher.prepare();
        // Passing true marks a request pending: it runs now if canRun is true, otherwise when the
        // canRun observer attached by startNetworkInformationBroadcast reports true.
        startWhenReady(true);
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void cancelPerformanceTest() {
        if (!sdkInitialized.get()) {
            return;
        }
        // The watcher only stops reporting; the running test is stopped here.
        speedtestManager.stop();
        testWatcher.cancel();
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void canStart(Promise promise) {
        try {
            var userCanStart = Arguments.createMap();
            var reason = shouldStartReason.getValue();
            var noInternet = reason != null && reason.contains(Reason.NO_INTERNET_CONNECTION);
            userCanStart.putBoolean("canStart", !noInternet);
            if (noInternet) {
                userCanStart.putString("reason", String.valueOf(TestWatcher.ErrorReason.NO_NETWORK_CONNECTION));
            }
            promise.resolve(userCanStart);
        } catch (Exception e) {
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void getLatestTestSummary(Promise promise) {
        try {
            if (!sdkInitialized.get()) {
                promise.resolve(Arguments.createMap());
            } else {
                promise.resolve(PerformanceTestSummaryMapper.getLatestSummaryFromSdk(testWatcher, speedtestManager));
            }
        } catch (Exception e) {
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void startNetworkInformationBroadcast() {
        if (!sdkInitialized.get()) {
            return;
        }
        try {
            subscribeToTestManager();
            subscribeToNetworkInformationChanges();
        } catch (Exception e) {
            sendEvent(TestWatcher.ReactEvent.ERROR_OCCURRED, null);
            Log.e("[BridgeModule] ERROR", "startNetworkInformationBroadcast failure: ", e);
        }
    }

    /**
     * Converts the event constant to its string form and sends it through the string overload.
     */
    private void sendEvent(TestWatcher.ReactEvent event, WritableMap params) {
        sendEvent(String.valueOf(event), params);
    }

    /**
     * A null user means signed out, and that event carries no payload.
     */
    private void handleNewCurrentUser(IUserManager.IUser user) {
        if (user == null) {
            sendEvent(String.valueOf(AuthReactEvent.LOGGED_OUT), null);
        } else {
            WritableMap userInfo = Arguments.createMap();
            userInfo.putString("username", user.getUsername());
            userInfo.putString("email", user.getEmail());
            sendEvent(String.valueOf(AuthReactEvent.LOGGED_IN), userInfo);
        }
    }

    /**
     * Both waiting states are reported as WAITING, and NEW and INITIALIZED as IDLE; any other
     * state is sent as TEST_SCHEDULER_UNKNOWN. The string is emitted directly as the event payload
     * rather than wrapped in a map.
     */
    private void handleTestSchedulerStartedUpdate(ISpeedtestManager.TestSchedulerState testSchedulerState) {
        String state = "TEST_SCHEDULER_UNKNOWN";
        Log.d(TAG, "Reporting scheduler started state: " + testSchedulerState);
        switch (testSchedulerState) {
            case RUNNING:
                state = "TEST_SCHEDULER_STATE_RUNNING";
                break;
            case WAITING_FOR_LOCATION:
            case WAITING_FOR_TIMER:
                state = "TEST_SCHEDULER_STATE_WAITING";
                break;
            case STARTED:
                state = "TEST_SCHEDULER_STATE_STARTED";
                break;
            case NEW:
            case INITIALIZED:
                state = "TEST_SCHEDULER_STATE_IDLE";
                break;
        }
        Log.d(TAG, "EMIT scheduler started state: " + state);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("SchedulerStartedUpdated", state);
    }

    @SuppressWarnings("unused")
    @ReactMethod
    void subscribeToHistoryUpdates() {
        mainLoopHandler.post(() -> {
            testHistoryLiveData = speedtestManager.getSpeedTestHistory();
            testHistoryLiveData.observe(getLifecycleOwner(), historyObserver);
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    void unsubscribeFromHistoryUpdates() {
        // The outer check avoids posting when nothing is subscribed; the inner check reads the
        // field again because it may have changed before the posted task runs.
        if (testHistoryLiveData != null) {
            mainLoopHandler.post(() -> {
                if (testHistoryLiveData != null) {
                    testHistoryLiveData.removeObserver(historyObserver);
                }
                testHistoryLiveData = null;
            });
        }
    }

    /**
     * A null history is sent as an empty array, so JavaScript always receives an array.
     */
    private void handleHistoryUpdated(List<SpeedTestResult> speedTestResults) {
        if (speedTestResults == null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT_HISTORY_UPDATED, new WritableNativeArray());
        } else {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT_HISTORY_UPDATED, TestHistoryMapper.mapToReactResults(speedTestResults));
        }
    }

    /**
     * Every event passes through here, where it is logged with its payload and then emitted.
     */
    private void sendEvent(String eventName, WritableMap params) {
        Log.d(TAG, eventName + " -> " + params);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void addListener(String eventName) {
        // Required for rn built in EventEmitter Calls.
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void removeListeners(Integer count) {
        // Required for rn built in EventEmitter Calls.
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void cancelNetworkInformationBroadcast() {
        if (!sdkInitialized.get()) {
            return;
        }
        if (measurementLiveData == null) {
            return;
        }
        mainLoopHandler.post(this::unsubscribeFromNetworkInformationChangesOnMainLoop);
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void getOperatorCode(Promise promise) {
        try {
            promise.resolve(getOperatorCodeFromSdk());
        } catch (Exception e) {
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void getSdkVersion(Promise promise) {
        try {
            promise.resolve(getSdkVersionFromSdk());
        } catch (Exception e) {
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void shouldShowEula(Promise promise) {
        promise.resolve(sdkFactory.shouldShowEula());
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void acceptEula(boolean isAccepted) {
        sdkFactory.acceptEula(isAccepted);
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void forceStop() {
        // Measurement is stopped first; the app task is then finished and removed when an activity
        // exists.
        measurementManager.stop();
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Log.d(TAG, "Finishing activity");
            activity.finishAndRemoveTask();
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void logIn(String username, String password, Promise promise) {
        Log.d(TAG, "Logging in with username " + username);
        // The result comes back on a Bolts continuation and is mapped by handleLoginResult.
        userManager.logIn(username, password).continueWith(task -> handleLoginResult(task, promise));
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void resetPassword(String email, Promise promise) {
        Log.d(TAG, "Resetting password for email " + email);
        // Any failure, or any result other than Reason.OK, reports isPasswordReset false.
        userManager.resetPassword(email).continueWith(task -> {
            var result = Arguments.createMap();
            if (task.isFaulted() || task.getResult() != Reason.OK) {
                result.putBoolean("isPasswordReset", false);
            } else {
                result.putBoolean("isPasswordReset", true);
            }
            promise.resolve(result);
            return null;
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void isLoggedIn(Promise promise) {
        // Refreshes the user status and answers in the same isLoggedIn shape as logIn.
        userManager.refreshUserStatus().continueWith(task -> handleLoginResult(task, promise));
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void register(String email, String password, Promise promise) {
        // The email also serves as the username; a successful Parse sign-up is followed by a
        // user-status refresh, and that refresh decides isRegistered.
        var user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        Log.d(TAG, "Registering with email " + email);
        user.signUpInBackground().continueWith(signUpTask -> {
            if (signUpTask.isFaulted()) {
                Log.e(TAG, "Registration failed", signUpTask.getError());
                var result = Arguments.createMap();
                result.putBoolean("isRegistered", false);
                // On sign-up failure, the reason is the exception message rather than a Reason
                // value.
                result.putString("reason", signUpTask.getError().getLocalizedMessage());
                promise.resolve(result);
            } else {
                userManager.refreshUserStatus().continueWith(task -> {
                    // A failed refresh counts as LOGIN_FAILED, so a sign-up that succeeds but then
                    // fails the refresh still reports isRegistered false.
                    var loggedInResult = task.isFaulted() ? Reason.LOGIN_FAILED : task.getResult();
                    var result = Arguments.createMap();
                    if (loggedInResult != Reason.OK) {
                        result.putBoolean("isRegistered", false);
                        result.putString("reason", String.valueOf(loggedInResult));
                    } else {
                        result.putBoolean("isRegistered", true);
                    }
                    promise.resolve(result);
                    return null;
                });
            }
            return null;
        });
    }

    /**
     * Shared by logIn and isLoggedIn; returns Void so it can be the continuation. A faulted task
     * gives isLoggedIn false with the string form of LOGIN_FAILED, while Reason.OK gives
     * isLoggedIn true with no reason.
     */
    private Void handleLoginResult(Task<Reason> task, Promise promise) {
        var reason = task.isFaulted() ? Reason.LOGIN_FAILED : task.getResult();
        var result = Arguments.createMap();
        if (reason != Reason.OK) {
            result.putBoolean("isLoggedIn", false);
            result.putString("reason", String.valueOf(reason));
        } else {
            result.putBoolean("isLoggedIn", true);
        }
        promise.resolve(result);
        return null;
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void logOut(Promise promise) {
        // A failed logout rejects with the task's error; a successful one resolves null.
        userManager.logOut().continueWith(task -> {
            if (task.isFaulted()) {
                var e = task.getError();
                Log.d(TAG, "Logout failed: " + e);
                promise.reject(e);
            } else {
                promise.resolve(null);
            }
            return null;
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void fetchSubscriptionPrice(Promise promise) {
        this.googlePlayBilling.fetchSubscriptionPrice(promise);
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void launchBillingFlow(Promise promise) {
        // Objects.requireNonNull throws a NullPointerException when there is no current activity.
        this.googlePlayBilling.launchBillingFlow(promise, Objects.requireNonNull(getCurrentActivity()));
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void isPaidUser(Promise promise) {
        // The user counts as paid when the active licenses include AD_FREE; a failed lookup
        // rejects with the error message.
        this.userManager.getActiveFeatureLicenses().continueWith(task -> {
            if (task.isFaulted()) {
                promise.reject("Error", task.getError().getMessage());
            } else {
                var licenses = task.getResult();
                promise.resolve(licenses.contains(IUserManager.FeatureLicense.AD_FREE));
            }
            return null;
        });
    }
}
