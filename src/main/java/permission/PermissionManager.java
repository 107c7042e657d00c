/*
 * Tracks and requests permissions by PermissionType through handlers taken from the injected
 * provider chain, caching one handler per type. Grant states are pushed into live data bound to
 * SignalStore signals, and checking a higher type also refreshes the types it includes, so
 * OBLIGATORY covers MINIMAL, which covers LOCATION and INTERNET. Requests run only for the current
 * activity. They may show a one-time rationale dialog first, and a finished request marks its
 * types as enabled. Results come back through onRequestPermissionsResult, which finds the owning
 * cached handler by request code, and a 5-second timer keeps re-checking OBLIGATORY.
 */
package permission;

import app.permission.PermissionHandler;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import app.inject.PermissionHandlerProvider;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import app.registry.Components;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.R;
import scoring.ResultGrader;

@Singleton
public class PermissionManager {

    private static final String TAG = "b";

    /**
     * Stands in for a type that no provider handles. It reports the permission as granted,
     * finishes at once, has no rationale label and owns no request code.
     */
    private static final PermissionHandler NO_OP_HANDLER = new PermissionHandler() {
        @Override
        public RequestResult request(Activity activity) {
            return RequestResult.FINISHED;
        }

        @Override
        public RequestResult handleResult(Activity activity, int requestCode) {
            return RequestResult.FINISHED;
        }

        @Override
        public boolean isGranted() {
            return true;
        }

        @Override
        public boolean shouldShowRationale(Activity activity) {
            return false;
        }

        @Override
        public int getLabelRes() {
            return 0;
        }

        @Override
        public boolean isPermissionResult(int requestCode) {
            return false;
        }
    };

    private final SignalStore signalStore;
    private final PermissionHandlerProvider handlerProvider;
    private final ResultGrader permissionRequester;
    private final MainThreadDispatcher observers;
    private final Scheduler scheduler;

    /**
     * Filled lazily by getHandler. It is also the only set searched for request codes, so a
     * handler receives results only after its type has been looked up.
     */
    private final Map<PermissionType, PermissionHandler> handlersByType;
    /**
     * Holds entries only for types that have a SignalStore signal.
     */
    private final Map<PermissionType, MutableLiveData<Boolean>> liveDataByType;
    /**
     * Rationale labels already shown. It only grows, so each label is shown at most once per
     * manager.
     */
    private final List<Integer> shownRationaleLabels;
    /**
     * Types whose request has finished, added by applyGranted with force set. It is public and
     * mutable.
     */
    public final List<PermissionType> enabledTypes;

    /**
     * Set while a rationale dialog is open, so that a second request for the same handler does not
     * open another dialog.
     */
    private PermissionHandler activeHandler;

    @Inject
    public PermissionManager(
            SignalStore signalStore,
            PermissionHandlerProvider handlerProvider,
            ResultGrader permissionRequester,
            MainThreadDispatcher observers,
            @Named("MAIN") Scheduler scheduler) {
        this.signalStore = signalStore;
        this.handlerProvider = handlerProvider;
        this.permissionRequester = permissionRequester;
        this.observers = observers;
        this.scheduler = scheduler;

        handlersByType = new HashMap<>();

        liveDataByType = new HashMap<>();
        shownRationaleLabels = new ArrayList<>();
        enabledTypes = new ArrayList<>();

        // Six types get signal-backed live data. Other types, such as RECOMMENDED, are still
        // checked but publish nothing.
        registerLiveData(PermissionType.MINIMAL);
        registerLiveData(PermissionType.OBLIGATORY);
        registerLiveData(PermissionType.STORAGE);
        registerLiveData(PermissionType.USAGE);
        registerLiveData(PermissionType.ALERT);
        registerLiveData(PermissionType.LOCATION);

        observers.observeForever(signalStore.SYSTEM_ACTIVITY.getValue(),
                currentActivity -> Log2.debug(TAG, "Current activity is: " + currentActivity));

        // timeoutTask is a field initializer, so it is already assigned when this runs at the end
        // of the constructor.
        scheduleTimeout();
    }

    private PermissionHandler getHandler(PermissionType type) {
        if (!handlersByType.containsKey(type)) {
            PermissionHandler handler = handlerProvider.getHandler(type);
            // Null results are cached as the no-op handler, so the provider chain is asked at most
            // once per type.
            handlersByType.put(type, handler == null ? NO_OP_HANDLER : handler);
        }
        return handlersByType.get(type);
    }

    @Nullable
    private SignalStore.Signal<Boolean> getSignal(PermissionType type) {
        switch (type) {
            case MINIMAL:
                return signalStore.PERMISSION_MINIMAL;
            case OBLIGATORY:
                return signalStore.PERMISSION_OBLIGATORY;
            case STORAGE:
                return signalStore.PERMISSION_STORAGE;
            case ALERT:
                return signalStore.PERMISSION_ALERT;
            case USAGE:
                return signalStore.PERMISSION_USAGE;
            case LOCATION:
                return signalStore.PERMISSION_LOCATION;
        }
        // Reached for types without a signal case, and registerLiveData then skips them.
        return null;
    }

    private boolean updateLiveData(PermissionType type) {
        // The grant state always comes from the handler. The live-data push only happens for
        // registered types.
        boolean granted = getHandler(type).isGranted();
        MutableLiveData<Boolean> state = liveDataByType.get(type);
        if (state != null) {
            observers.setValue(state, granted);
        }
        return granted;
    }

    public boolean isGranted(PermissionType type) {
        // Despite the read-only name, this also refreshes the live data of every included type.
        // Only this type's own handler decides the return value.
        return applyGranted(type, false);
    }

    public boolean isEnabled(PermissionType type) {
        return enabledTypes.contains(type);
    }

    private void registerLiveData(PermissionType type) {
        SignalStore.Signal<Boolean> signal = getSignal(type);
        if (signal == null) {
            return;
        }

        MutableLiveData<Boolean> state = new MutableLiveData<>();
        liveDataByType.put(type, state);
        signalStore.registerSignal(signal, state);
    }



    /** Passes a permission result to the handler that owns the request code.
     */
    public void dispatchResult(Activity activity, int requestCode, StateListener listener) {
        if (!isOwnRequestCode(requestCode)) {
            return;
        }

        // Stops at the first claiming handler. If two cached handlers claimed one code, HashMap
        // iteration order would decide which one handles it.
        for (Map.Entry<PermissionType, PermissionHandler> entry : handlersByType.entrySet()) {
            PermissionHandler handler = entry.getValue();
            if (handler.isPermissionResult(requestCode)) {
                PermissionHandler.RequestResult result = handler.handleResult(activity, requestCode);
                finishRequest(entry.getKey(), result, listener);
                break;
            }
        }
    }

    public void requestPermission(PermissionType type, Activity activity, StateListener listener) {
        // Calls from any activity other than the current one are ignored, without a callback.
        if (signalStore.SYSTEM_ACTIVITY.getValue().getValue() != activity) {
            return;
        }

        PermissionHandler handler = getHandler(type);
        if (activeHandler == handler) {
            // Skip request because this handler has already requested the permission
            return;
        }

        // First check if it should show rationale.
        if (shouldShowRationale(activity, handler)) {
            // Reached with null only when the stored current activity is also null. Then the
            // rationale is skipped and the request goes ahead directly.
            if (activity != null) {
                // Set active handler to prevent duplicated dialog
                activeHandler = handler;
                int labelRes = handler.getLabelRes();
                shownRationaleLabels.add(labelRes);
                permissionRequester.showDialog(activity, labelRes, (dialog, which) -> {
                    // Cleared before requesting, so that a later call for this handler is not
                    // mistaken for a duplicate.
                    activeHandler = null;
                    finishRequest(type, handler.request(activity), listener);
                });
                return;
            } else {
                Log2.info(TAG, "Cannot show rationale for permission because activity is null");
            }
        }

        // Request permission
        finishRequest(type, handler.request(activity), listener);
    }

    private void scheduleTimeout() {
        // Runs on the injected MAIN scheduler after 5000 ms. The task posts itself again each
        // time, so the loop never stops on its own.
        scheduler.postDelayed(5000L, timeoutTask);
    }

    private final Runnable timeoutTask = () -> {
        // Refreshes OBLIGATORY and, through it, MINIMAL, LOCATION and INTERNET, without enabling
        // any of them.
        applyGranted(PermissionType.OBLIGATORY, false);

        scheduleTimeout();
    };

    /**
     * Recurses into the included types before handling this one. For example,
     * applyGranted(RECOMMENDED, true) enables and refreshes LOCATION, INTERNET, MINIMAL,
     * OBLIGATORY and then RECOMMENDED, and only RECOMMENDED's own grant is returned.
     */
    private boolean applyGranted(PermissionType type, boolean force) {
        switch (type) {
            case MINIMAL:
                applyGranted(PermissionType.LOCATION, force);
                applyGranted(PermissionType.INTERNET, force);
                break;
            case OBLIGATORY:
                applyGranted(PermissionType.MINIMAL, force);
                break;
            case RECOMMENDED:
                applyGranted(PermissionType.OBLIGATORY, force);
                break;
        }

        // The contains check keeps the list free of duplicates across repeated finishes.
        if (force && !enabledTypes.contains(type)) {
            enabledTypes.add(type);
        }

        return updateLiveData(type);
    }

    private void finishRequest(PermissionType type, PermissionHandler.RequestResult result, StateListener listener) {
        // Only a FINISHED result marks the type and its included types as enabled. Other results
        // leave them untouched.
        if (result == PermissionHandler.RequestResult.FINISHED) {
            applyGranted(type, true);
        }
        if (listener != null) {
            // Posted instead of called directly, so the listener runs after the current work on
            // the scheduler, whether or not the request finished.
            scheduler.post(listener::updated);
        }
    }

    /**
     * Label 0 means the handler has no rationale. A label already in shownRationaleLabels is never
     * shown again.
     */
    private boolean shouldShowRationale(Activity activity, PermissionHandler handler) {
        // Label 0 and already-shown labels are rejected before the handler is asked, so the
        // handler's own check runs only when a dialog could really appear.
        int labelRes = handler.getLabelRes();
        return labelRes != 0
                && !shownRationaleLabels.contains(labelRes)
                && handler.shouldShowRationale(activity);
    }

    /**
     * @param requestCode the request code passed in
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     * @return whether one of the known handlers owns the request code
     */
    public boolean isOwnRequestCode(int requestCode) {
        // Searches only handlers already cached by getHandler, so a code belonging to a type never
        // looked up returns false.
        for (Map.Entry<PermissionType, PermissionHandler> entry : handlersByType.entrySet()) {
            PermissionHandler handler = entry.getValue();
            if (handler.isPermissionResult(requestCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the permission levels of the current activity and starts a request
     * for the first missing one.
     *
     * @param activity current activity context
     * @param listener notified after a started request finishes
     * @return true when the minimal permissions are granted
     */
    public boolean ensureRequiredPermissions(Activity activity, StateListener listener) {
        // Only the current activity may request permissions.
        if (signalStore.SYSTEM_ACTIVITY.getValue().getValue() != activity) {
            // No request is made and no dialog is shown for a stale activity.
            return false;
        }

        // Start permission checks from the highest.
        PermissionType type;

        type = PermissionType.RECOMMENDED;
        // A RECOMMENDED request that already finished but left the permission ungranted is not
        // repeated, and the check falls through to MINIMAL.
        if (!isGranted(type) && !isEnabled(type)) {
            requestPermission(type, activity, listener);
            return false;
        }

        type = PermissionType.MINIMAL;
        if (!isGranted(type)) {
            // A first miss requests the permission. A miss after a finished request shows a
            // blocking dialog whose OK disables the configuration.
            if (!isEnabled(type)) {
                requestPermission(type, activity, listener);
            } else {
                // Minimal permissions were already requested and are still missing.
                new AlertDialog.Builder(activity)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.minimal_permission_not_granted)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            Components.component.getConfigManager().disable();
                        })
                        .setCancelable(false)
                        .show();
            }
            return false;
        }

        type = PermissionType.OBLIGATORY;
        if (!isGranted(type)) {
            // Only informs the user: the result is still true, because MINIMAL is all that gates
            // it.
            new AlertDialog.Builder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.obligatory_permission_not_granted)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Continue
                    })
                    .setCancelable(false)
                    .show();
        }
        return true;
    }

    public interface StateListener {
        void updated();
    }

    /**
     *
     * @param activity current activity
     * @param requestCode code to check
     * @param listener state listener
     */
    public void onRequestPermissionsResult(
            Activity activity, int requestCode, StateListener listener) {
        // Callers must first let this manager see the code, because results for codes it does not
        // own are dropped there.
        dispatchResult(activity, requestCode, listener);
    }
}
