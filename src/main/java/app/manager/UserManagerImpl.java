/*
 * Implements the SDK user interface over UserSessionManager and the signal store's USER LiveData.
 * The constructor sets up two derived LiveData streams once: status turns user presence into a
 * Reason, and current wraps the user in an IUser adapter. Login, refresh and password reset return
 * bolts Tasks whose failures toTaskReason and toReason convert into Reason values. logOut and the
 * license lookup instead pass errors through as faulted tasks.
 */
package app.manager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.di.LicenseMapper;
import app.parse.UserSessionManager;

import bolts.Task;

import com.parse.ParseUser;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v1.Reason;

@Singleton
public class UserManagerImpl implements IUserManager
{
    private final UserSessionManager userService;
    private final LiveData<Reason> statusData;
    private final LiveData<IUser> currentUser;

    @Inject
    public UserManagerImpl(UserSessionManager userService, SignalStore store)
    {
        this.userService = userService;
        // A null user counts as a failure whose Reason comes from userService.getErrorCode() at
        // the moment the value changes, with LOGIN_FAILED as the fallback; any present user gives
        // OK.
        this.statusData = Transformations.map(store.USER.getValue(), user ->
        {
            return toReason(user == null, userService.getErrorCode(), Reason.LOGIN_FAILED);
        });
        this.currentUser = Transformations.map(store.USER.getValue(), user ->
        {
            // No user maps to null rather than to an empty adapter.
            return user != null ? new ParseUserAdapter(user) : null;
        });
    }

    @Override
    public LiveData<IUser> current()
    {
        return currentUser;
    }

    @Override
    public Task<List<FeatureLicense>> getActiveFeatureLicenses()
    {
        // Calls the cloud function getUserLicenseCapabilities with no parameters and maps the
        // returned strings through LicenseMapper; a cloud error stays a faulted task.
        return userService
            .<List<String>>callCloudWithParams("getUserLicenseCapabilities", Collections.emptyMap())
            .continueWithTask(task ->
            {
                if(task.isFaulted())
                {
                    return Task.forError(task.getError());
                }

                LicenseMapper mapper = new LicenseMapper(task.getResult());
                return Task.forResult(mapper.toLicenses());
            });
    }

    @Override
    public Task<Reason> logIn(String username, String password)
    {
        return userService.logIn(username, password)
            .continueWithTask(task -> toTaskReason(task, Reason.LOGIN_FAILED));
    }

    @Override
    public Task<Void> logOut()
    {
        return userService.logOut();
    }

    @Override
    public Task<Reason> refreshUserStatus()
    {
        return userService.refreshUser()
            .continueWithTask(task -> toTaskReason(task, Reason.UNKNOWN_USER));
    }

    @Override
    public Task<Reason> resetPassword(String email)
    {
        return userService.requestPasswordReset(email)
            .continueWithTask(task -> toTaskReason(task, Reason.PASSWORD_RESET_FAILED));
    }

    @Override
    public LiveData<Reason> status()
    {
        return statusData;
    }

    /**
     * A non-fault is OK whatever rawCode holds. Example: a fault with CONNECTION_FAILED returns
     * CONNECTION_FAILED even when preResult is PASSWORD_RESET_FAILED, while an unmapped code
     * returns preResult.
     */
    private Reason toReason(boolean fault, int rawCode, Reason preResult)
    {
        if(!fault)
        {
            return Reason.OK;
        }

        UserSessionManager.ParseErrorCode errorCode = UserSessionManager.ParseErrorCode.fromCode(rawCode);
        switch(errorCode)
        {
            case INVALID_SESSION_TOKEN:
                return Reason.INVALID_SESSION_TOKEN;
            case CONNECTION_FAILED:
                return Reason.CONNECTION_FAILED;
            case NO_VALID_LICENSE:
                return Reason.NO_VALID_LICENSE;
            case OBJECT_NOT_FOUND:
            case USERNAME_MISSING:
            case PASSWORD_MISSING:
                return Reason.WRONG_USERNAME_OR_PASSWORD;
            default:
        }

        return preResult;
    }

    private Task<Reason> toTaskReason(Task<?> task, Reason preResult)
    {
        // The error code is read from the task even on success, where toReason ignores it; a
        // cancelled task is not faulted in bolts and so maps to OK.
        return Task.forResult(toReason(task.isFaulted(), UserSessionManager.ParseErrorCode.fromTask(task).code, preResult));
    }

    /**
     * Reads straight through to the wrapped ParseUser on each call, so the returned values follow
     * later changes to that object.
     */
    private class ParseUserAdapter implements IUser
    {
        private final ParseUser user;

        private ParseUserAdapter(ParseUser user)
        {
            this.user = user;
        }

        @Override
        public String getEmail()
        {
            return user.getEmail();
        }

        @Override
        public String getId()
        {
            return user.getObjectId();
        }

        @Override
        public String getUsername()
        {
            return user.getUsername();
        }
    }
}
