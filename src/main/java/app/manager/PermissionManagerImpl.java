/*
 * Adapts the SDK permission interface onto the app's PermissionManager. Each SDK handler becomes a
 * StateListener that forwards notifications to handler.updated().
 */
package app.manager;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import permission.PermissionManager;

import pl.rendator.sdk.IPermissionHandler;
import pl.rendator.sdk.v1.IPermissionManager;

public class PermissionManagerImpl implements IPermissionManager
{
    private final PermissionManager permissionHelper;

    @Inject
    public PermissionManagerImpl(PermissionManager permissionHelper)
    {
        this.permissionHelper = permissionHelper;
    }

    /**
     * A null handler becomes a null listener, so PermissionManager receives no callback.
     */
    private PermissionManager.StateListener toCallback(IPermissionHandler handler)
    {
        if(handler == null)
        {
            return null;
        }

        return () -> handler.updated();
    }

    @Override
    public boolean handleRecommendedPermissions(Activity activity, IPermissionHandler handler)
    {
        // Returns the negation of ensureRequiredPermissions, so the result is true exactly when
        // that call reports false.
        return !permissionHelper.ensureRequiredPermissions(activity, toCallback(handler));
    }

    @Override
    public void handleRecommendedPermissions(Activity activity, int requestCode,
        IPermissionHandler handler)
    {
        permissionHelper.onRequestPermissionsResult(activity, requestCode, toCallback(handler));
    }

    @Override
    public boolean isPermissionResponse(Activity activity, int requestCode)
    {
        // Only the request code is checked; the activity or fragment argument plays no part in the
        // answer.
        return permissionHelper.isOwnRequestCode(requestCode);
    }

    @Override
    public boolean isPermissionResponse(Fragment fragment, int requestCode)
    {
        return permissionHelper.isOwnRequestCode(requestCode);
    }
}
