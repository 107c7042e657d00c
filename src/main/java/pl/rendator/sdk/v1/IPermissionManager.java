/*
 * Declares permission requests reported to an IPermissionHandler, with or without a caller request
 * code, and request-code checks for Activity or Fragment results.
 */
package pl.rendator.sdk.v1;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import pl.rendator.sdk.IPermissionHandler;

public interface IPermissionManager {

	boolean handleRecommendedPermissions(Activity context, IPermissionHandler handler);

	void handleRecommendedPermissions(Activity context, int requestCode, IPermissionHandler handler);

	boolean isPermissionResponse(Activity context, int requestCode);

	boolean isPermissionResponse(Fragment context, int requestCode);

}
