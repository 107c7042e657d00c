/*
 * Base for single-step permission handlers. It holds the label resource and request code, and lets
 * request run the subclass hook requestPermission at most once per instance, mapping its boolean
 * to REQUESTED or FINISHED. Exceptions thrown by the hook are logged and also end as FINISHED, so
 * a surrounding chain can move on.
 */
package app.permission;

import android.app.Activity;

import logging.Log;

public abstract class BasePermission implements PermissionHandler {
  private static final String TAG = "e";

  private final int labelRes;
  private final int requestCode;
  private boolean requested;

  protected BasePermission(int labelRes, int requestCode) {
    this.labelRes = labelRes;
    this.requestCode = requestCode;
    this.requested = false;
  }

  @Override
  public PermissionHandler.RequestResult handleResult(final Activity activity, final int requestCode) {
    // By default a returned result always ends this handler; subclasses may override this.
    return RequestResult.FINISHED;
  }

  @Override
  public final PermissionHandler.RequestResult request(final Activity activity) {
    // Each permission is requested at most once
    if (requested) {
      return RequestResult.FINISHED;
    }
    // Set before calling the hook, so a request that throws is not retried on a later call either.
    requested = true;
    try {
      return requestPermission(activity) ? RequestResult.REQUESTED : RequestResult.FINISHED;
    } catch (Exception e) {
      Log.verbose(TAG, "Error requesting permission " + getClass().getSimpleName(), e);
      return RequestResult.FINISHED;
    }
  }

  /**
   * Return true only when something was launched whose result will come back.
   */
  protected abstract boolean requestPermission(final Activity activity);

  public final int getRequestCode() {
    return requestCode;
  }

  @Override
  public boolean isPermissionResult(int requestCode) {
    // A code of 0 is accepted as well as this handler's own code.
    return requestCode == 0 || requestCode == this.requestCode;
  }

  @Override
  public int getLabelRes() {
    return labelRes;
  }
}
