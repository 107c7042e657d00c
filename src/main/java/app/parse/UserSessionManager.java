/*
 * Manages the Parse user session and wraps saves and cloud calls as bolts Tasks. The constructor
 * initializes Parse, seeds a LiveData with the cached current user and registers it in the
 * SignalStore under USER. Login, fetch, save, cloud-call and password-reset results all pass
 * through handleSessionError. That method records the latest ParseException code and, when the
 * session token is invalid, logs the user out before returning the original failed task.
 * withTimeout races a task against a delay. refreshUser and logOut publish user changes on the UI
 * thread.
 */
package app.parse;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.logging.Log2;
import app.registry.Components;
import app.registry.ParseHelper;

import bolts.Task;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class UserSessionManager {
    private static final String TAG = "f";
    private final MutableLiveData<ParseUser> currentUser;
    /**
     * Written inside task continuations and read through getErrorCode, so it is volatile. It
     * starts at -1 and changes only when a ParseException failure passes through
     * handleSessionError; a success never resets it.
     */
    private volatile int lastErrorCode;

    /**
     * Maps numeric Parse error codes to names. The values above 1000 are this program's own codes,
     * created with failWithCode and failWithCause.
     */
    public enum ParseErrorCode {
        OTHER_ERROR(-1),
        CONNECTION_FAILED(100),
        INVALID_SESSION_TOKEN(209),
        PASSWORD_MISSING(201),
        USERNAME_MISSING(200),
        OBJECT_NOT_FOUND(101),
        PARSE_ERROR(1001),
        NO_VALID_LICENSE(1002),
        PREPARE_TO_SAVE_FAILED(1100),
        TIMEOUT(1102),
        UNKNOWN_USER(1103);
        
        public final int code;

        private ParseErrorCode(int code) {
            this.code = code;
        }

        /**
         * Linear scan over all values. For example, fromCode(209) gives INVALID_SESSION_TOKEN,
         * while fromCode(404) or the initial -1 gives OTHER_ERROR.
         */
        public static ParseErrorCode fromCode(int code) {
            for (ParseErrorCode parseErrorCode : values()) {
                if (parseErrorCode.code == code) {
                    return parseErrorCode;
                }
            }
            return OTHER_ERROR;
        }

        /**
         * A task that succeeded or was cancelled, or a failure that is not a ParseException, gives
         * OTHER_ERROR.
         */
        public static ParseErrorCode fromTask(Task<?> task) {
            if (!task.isFaulted()) {
                return OTHER_ERROR;
            }
            Exception error = task.getError();
            if (error == null || !(error instanceof ParseException)) {
                return OTHER_ERROR;
            }
            return fromCode(((ParseException) error).getCode());
        }
    }

    /**
     * A ParseException that also carries the task behind the failure. withTimeout attaches the
     * save or call that outlived its delay, so a caller can still wait on that task.
     */
    public static class ParseTaskException extends ParseException {
        public final Task<?> task;

        public ParseTaskException(int code, String message, Task<?> task) {
            super(code, message);
            this.task = task;
        }
    }

    @Inject
    public UserSessionManager(Context context, SignalStore signalStore) {
        // Parse must be initialized before getCurrentUser reads the cached session.
        ParseHelper.initParse(context);
        this.currentUser = new MutableLiveData<>(ParseHelper.getCurrentUser());
        signalStore.registerSignal(signalStore.USER, this.currentUser);
        // -1 means that no ParseException has been recorded yet.
        this.lastErrorCode = -1;
    }

    /**
     * A successful task passes through unchanged. An error that is not a ParseException is only
     * logged and does not change lastErrorCode.
     */
    private <T> Task<T> handleSessionError(Task<T> task) {
        if (!task.isFaulted()) {
            return task;
        }
        Exception error = task.getError();
        Log2.info(TAG, "Handling parse error ", error);
        if (!(error instanceof ParseException)) {
            return task;
        }
        int code = ((ParseException) error).getCode();
        this.lastErrorCode = code;
        // 209: invalid session token, the user gets logged out
        if (code != ParseException.INVALID_SESSION_TOKEN) {
            return task;
        }
        Log2.debug(TAG, "Handling invalid session token");
        // The logout result is ignored; once logout finishes, the original failed task is
        // returned, so callers still see error 209.
        return logOut().continueWithTask(task2 -> task);
    }

    public Task<Void> requestPasswordReset(String email) {
        return ParseUser.requestPasswordResetInBackground(email).continueWithTask(task -> handleSessionError(task));
    }

    /**
     * Clears the config manager state right away, before the network logout starts. The
     * continuation runs on the UI thread after Parse logout completes, whether or not it
     * succeeded, and sets the LiveData to null.
     */
    public <T> Task<Void> logOut() {
        Log2.debug(TAG, "Logging user out");
        Components.component.getConfigManager().getState().clear();
        return ParseUser.logOutInBackground().continueWithTask(task -> {
            currentUser.setValue(null);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Blocks the calling thread; an interruption is logged and the method then returns normally.
     */
    public void waitForTask(Task<?> task) {
        try {
            task.waitForCompletion();
        } catch (InterruptedException e) {
            Log2.info(TAG, "Error waiting for completion", e);
        }
    }

    /**
     * When there is no cached user, it publishes null with postValue, because the calling thread
     * is not guaranteed to be the main thread, and fails with UNKNOWN_USER (1103) without any
     * network call.
     */
    public Task<ParseUser> refreshUser() {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            currentUser.postValue(null);
            return failWithCode(ParseErrorCode.UNKNOWN_USER.code, "User refresh failed");
        }
        // The second continuation runs on UI_THREAD_EXECUTOR because setValue must be called on
        // the main thread. A failure is passed on unchanged and leaves the LiveData untouched.
        return user.<ParseUser>fetchInBackground().continueWithTask(task -> handleSessionError(task)).continueWithTask(task -> {
            if (task.isFaulted()) {
                return Task.forError(task.getError());
            }
            ParseUser result = task.getResult();
            currentUser.setValue(result);
            return Task.forResult(result);
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A null entity gives a successful null result. Otherwise the object is prepared in the
     * background and then saved with a timeoutMs ms timeout, where a negative value means no timeout.
     */
    public <T extends ParseObjectWrapper> Task<T> saveEntity(T t, int timeoutMs) {
        if (t == null) {
            return Task.forResult(null);
        }
        return Task.callInBackground(() -> {
            boolean prepared = t.prepareForSave(timeoutMs);
            // Pinning happens before the preparation check, so a pinned entity is pinned again
            // even when preparation fails.
            if (t.isPinned()) {
                ParseHelper.pin(t);
            }
            if (!prepared) {
                throw new ParseException(ParseErrorCode.PREPARE_TO_SAVE_FAILED.code,
                        "Save " + t.getClassName() + " failed (preparation)");
            }
            return t;
        }).onSuccessTask(task -> withTimeout(t.saveInBackground(), timeoutMs).continueWithTask(task1 -> handleSessionError(task1))
                .continueWithTask(task1 -> {
            // Refreshes from the saved object only on success, pins either way, and then passes
            // the outcome on.
            if (!task1.isFaulted()) {
                t.refreshFromObject();
            }
            if (t.isPinned()) {
                ParseHelper.pin(t);
            }
            if (task1.isFaulted()) {
                return Task.forError(task1.getError());
            }
            return Task.forResult(t);
        }));
    }

    /**
     * Returns the most recently recorded code, which can be left over from an older failure after
     * later calls succeeded.
     */
    public int getErrorCode() {
        return this.lastErrorCode;
    }

    public Task<ParseUser> logIn(String username, String password) {
        String normalizedUsername;
        if (username == null) {
            normalizedUsername = "";
        } else {
            normalizedUsername = username.trim().toLowerCase();
        }
        return ParseUser.logInInBackground(normalizedUsername, password).continueWithTask(task -> handleSessionError(task)).onSuccessTask(task -> refreshUser());
    }

    private <T> Task<T> failWithCause(int code, String message, Task<?> task) {
        Log2.info(TAG, String.format("(%d) %s", new Object[]{Integer.valueOf(code), message}));
        // Unlike failWithCode, the failure keeps a reference to the task that caused it.
        return Task.forError(new ParseTaskException(code, message, task));
    }

    private <T> Task<T> failWithCode(int code, String message) {
        Log2.info(TAG, String.format("(%d) %s", new Object[]{Integer.valueOf(code), message}));
        return Task.forError(new ParseException(code, message));
    }

    public <T extends ParseObjectWrapper> Task<T> save(T t) {
        // -1 turns off the timeout in withTimeout.
        return saveEntity(t, -1);
    }

    // Races the task against a delay of timeoutMs ms; a negative value disables the timeout.
    public <T> Task<T> withTimeout(Task<T> task, int timeoutMs) {
        if (timeoutMs < 0) {
            return task;
        }
        ArrayList<Task<?>> arrayList = new ArrayList<>();
        arrayList.add(task);
        Task<Void> delay = Task.delay(timeoutMs);
        arrayList.add(delay);
        // whenAny completes with whichever of the two tasks finishes first.
        return Task.whenAny(arrayList).continueWithTask(task2 -> {
            Task<?> result = task2.getResult();
            // Compared by identity against whichever task finished first. With timeoutMs=5000 and a save
            // that takes 6 s, the result is TIMEOUT (1102), while the save keeps running and is
            // attached to the exception.
            if (result == delay) {
                return failWithCause(ParseErrorCode.TIMEOUT.code, "Task failed because of timeout", task);
            }
            // If the original task wins, it is returned as is, so its success or its own failure
            // reaches the caller unchanged.
            return (Task<T>) result;
        });
    }

    /**
     * For plain ParseObjects there is no prepare, pin or refresh step; on success the same object
     * passed in is returned.
     */
    public <T extends ParseObject> Task<T> saveObject(T t, int timeoutMs) {
        if (t == null) {
            return Task.forResult(null);
        }
        return withTimeout(t.saveInBackground(), timeoutMs).continueWithTask(task -> handleSessionError(task)).continueWithTask(task -> {
            if (task.isFaulted()) {
                return Task.forError(task.getError());
            }
            return Task.forResult(t);
        });
    }

    public <T> Task<T> callCloud(String functionName) {
        // Uses an empty parameter map and no timeout.
        return this.<T>callCloudWithParams(functionName, new HashMap<>());
    }

    public <T> Task<T> callCloudWithParams(String functionName, Map<String, ?> params) {
        return callCloudWithTimeout(functionName, params, -1);
    }

    public <T> Task<T> callCloudWithTimeout(String functionName, Map<String, ?> params, int timeoutMs) {
        // The timeout wraps the call before handleSessionError does. A TIMEOUT failure is a
        // ParseTaskException, so it also sets lastErrorCode to 1102, and the same holds in
        // saveEntity and saveObject.
        return withTimeout(ParseCloud.<T>callFunctionInBackground(functionName, params), timeoutMs).continueWithTask(task -> handleSessionError(task));
    }

    public LiveData<ParseUser> getCurrentUser() {
        // Exposed as read-only LiveData; only this class changes the value.
        return this.currentUser;
    }
}
