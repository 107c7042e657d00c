/*
 * Adapts the v2 IPermissionManager interface to permission.PermissionManager. Each Permission
 * constant is translated to its PermissionType counterpart, and each IPermissionHandler is wrapped
 * as a StateListener whose updated() forwards to the handler. Every operation is a single delegate
 * call.
 */
package app.di4;

import android.app.Activity;

import javax.inject.Inject;

import permission.PermissionType;
import pl.rendator.sdk.IPermissionHandler;
import pl.rendator.sdk.v2.IPermissionManager;

public class PermissionManager implements IPermissionManager {

	private final permission.PermissionManager delegate;

	@Inject
	public PermissionManager(permission.PermissionManager delegate) {
		this.delegate = delegate;
	}

	/**
	 * A null handler gives a null listener to the delegate. Every call makes a new wrapper, so two
	 * calls with the same handler pass different listener objects.
	 */
	private permission.PermissionManager.StateListener toCallback(IPermissionHandler handler) {

		if (handler == null) {
			return null;
		}

		return new permission.PermissionManager.StateListener() {
			@Override
			public void updated() {
				handler.updated();
			}
		};
	}

	@Override
	public boolean defaultFlow(Activity activity, IPermissionHandler handler) {
		return delegate.ensureRequiredPermissions(activity, toCallback(handler));
	}

	@Override
	public void handlePermissionResult(Activity activity, int requestCode, IPermissionHandler handler) {
		delegate.dispatchResult(activity, requestCode, toCallback(handler));
	}

	@Override
	public boolean hasPermission(Permission type) {
		return delegate.isGranted(toLegacy(type));
	}

	@Override
	public boolean isPermissionResult(int requestCode) {
		return delegate.isOwnRequestCode(requestCode);
	}

	@Override
	public void requestPermission(Permission permission, Activity activity, IPermissionHandler handler) {
		delegate.requestPermission(toLegacy(permission), activity, toCallback(handler));
	}

	@Override
	public boolean wasAlreadyRequested(Permission type) {
		return delegate.isEnabled(toLegacy(type));
	}

	/**
	 * The ten listed constants map by identical name, and null maps to null. Any constant without
	 * a case falls to default and sends null to the delegate, so a new Permission value needs a
	 * case here.
	 */
	private PermissionType toLegacy(Permission type) {

		if (type == null) {
			return null;
		}

		switch (type) {
			case MINIMAL:

				return PermissionType.MINIMAL;

			case OBLIGATORY:

				return PermissionType.OBLIGATORY;

			case RECOMMENDED:

				return PermissionType.RECOMMENDED;

			case STORAGE:

				return PermissionType.STORAGE;

			case INTERNET:

				return PermissionType.INTERNET;

			case LOCATION:

				return PermissionType.LOCATION;

			case ALERT:

				return PermissionType.ALERT;

			case USAGE:

				return PermissionType.USAGE;

			case AUTOSTART:

				return PermissionType.AUTOSTART;

			case BATTERY:

				return PermissionType.BATTERY;

			default:

				return null;
		}
	}

	/**
	 * This overload takes a request code and forwards to onRequestPermissionsResult, while
	 * handlePermissionResult forwards the same arguments to dispatchResult.
	 */
	@Override
	public void defaultFlow(Activity activity, int requestCode, IPermissionHandler handler) {
		delegate.onRequestPermissionsResult(activity, requestCode, toCallback(handler));
	}
}
