/*
 * Contract for one permission step or a chain of steps: request starts a step, handleResult
 * consumes a matching activity result, and RequestResult tells the caller whether to wait,
 * continue or stop.
 */
package app.permission;

import android.app.Activity;

public interface PermissionHandler {
  int getLabelRes();

  RequestResult handleResult(final Activity activity, final int requestId);

  boolean isPermissionResult(int requestId);

  boolean isGranted();

  RequestResult request(final Activity activity);

  boolean shouldShowRationale(Activity activity);

  enum RequestResult {
    REQUESTED,
    HANDLING,
    FINISHED
  }
}
