/*
 * Declares user session access: the current user and status as observable LiveData, and login,
 * logout, password reset, status refresh and license lookup as asynchronous bolts Tasks that yield
 * a Reason or a result.
 */
package pl.rendator.sdk.v1;

import androidx.lifecycle.LiveData;

import bolts.Task;

import java.util.List;

public interface IUserManager {

    LiveData<IUser> current();

    Task<Void> logOut();

    LiveData<Reason> status();

    Task<Reason> refreshUserStatus();

    Task<Reason> resetPassword(String login);

    Task<Reason> logIn(String username, String password);

    Task<List<FeatureLicense>> getActiveFeatureLicenses();

    enum FeatureLicense {
        BASE,
        LAYER_3,
        INDOOR,
        SCANNER,
        AD_FREE,
        CELL_UPLOAD,
        RAT_BAND_LOCK
    }

    public interface IUser {

        String getEmail();
        String getId();
        String getUsername();
    }
}
