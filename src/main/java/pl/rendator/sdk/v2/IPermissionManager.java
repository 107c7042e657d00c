/*
 * Declares permission handling by named Permission group, reporting through an IPermissionHandler.
 * It can check whether a group is held or was already requested, request one, or run a default
 * flow. A request-code result is first recognised, then handled by a separate call.
 */
package pl.rendator.sdk.v2;

import android.app.Activity;

import pl.rendator.sdk.IPermissionHandler;

public interface IPermissionManager {

	enum Permission {
		MINIMAL,

		OBLIGATORY,

		RECOMMENDED,

		STORAGE, INTERNET, LOCATION, ALERT, USAGE, AUTOSTART, BATTERY
	}

	boolean defaultFlow(Activity context, IPermissionHandler handler);

	boolean wasAlreadyRequested(Permission permission);

	void requestPermission(Permission permission, Activity context, IPermissionHandler handler);
	boolean hasPermission(Permission permission);

	void defaultFlow(Activity context, int requestCode, IPermissionHandler handler);

	boolean isPermissionResult(int requestCode);
	void handlePermissionResult(Activity context, int requestCode, IPermissionHandler handler);
}
