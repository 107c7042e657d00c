/*
 * Runs an array of handlers as one. The current handler is the first one not yet granted, found
 * lazily, and request and handleResult forward to it. Whenever it reports FINISHED, advance looks
 * for the next non-granted handler after it and returns HANDLING, or FINISHED when none remain, so
 * callers keep driving the chain until FINISHED. Null entries are skipped, and isGranted is true
 * only when no entry is ungranted.
 */
package app.permission;

import android.app.Activity;

import permission.PermissionType;

public class PermissionChain implements PermissionHandler {
  private final int requestCode;
  private final PermissionHandler[] handlers;
  private PermissionHandler current;

  public PermissionChain(int requestCode, PermissionHandler[] handlers) {
    this.requestCode = requestCode;
    this.handlers = handlers;
  }

  /**
   * Multiplies by the number of PermissionType values; for example, code 3 with 5 types gives 15.
   */
  public static int scaleRequestCode(int requestCode) {
    return requestCode * PermissionType.values().length;
  }

  private PermissionHandler findFirst() {
    return findNext(null);
  }

  private synchronized PermissionHandler getCurrent() {
    if (current == null) {
      current = findFirst();
    }
    return current;
  }

  @Override
  public int getLabelRes() {
    final PermissionHandler current = getCurrent();
    if (current == null) {
      return 0;
    }
    return current.getLabelRes();
  }

  @Override
  public final boolean isPermissionResult(int requestCode) {
    // Reads the field directly instead of calling getCurrent, so before the first request or label
    // lookup no result is claimed.
    final PermissionHandler current = this.current;
    if (current == null) {
      return false;
    }
    return current.isPermissionResult(requestCode);
  }

  @Override
  public boolean isGranted() {
    // Rescans from the start on every call rather than relying on current.
    return findFirst() == null;
  }

  @Override
  public boolean shouldShowRationale(Activity activity) {
    final PermissionHandler current = getCurrent();
    if (current == null) {
      return false;
    }
    return current.shouldShowRationale(activity);
  }

  @Override
  public PermissionHandler.RequestResult request(Activity activity) {
    if (getCurrent() == null) {
      return PermissionHandler.RequestResult.FINISHED;
    }
    return advance(current.request(activity));
  }

  // Returns the first non-granted handler after previous, or from the start when previous is null
  private synchronized PermissionHandler findNext(PermissionHandler previous) {
    boolean passed = previous == null;
    for (PermissionHandler item : handlers) {
      if (item != null) {
        if (!passed) {
          // Compares by identity, so previous itself and every handler before it are skipped.
          if (previous == item) {
            passed = true;
          }
        } else if (!item.isGranted()) {
          return item;
        }
      }
    }

    return null;
  }

  @Override
  public final RequestResult handleResult(final Activity activity, final int requestCode) {
    if (!isPermissionResult(requestCode)) {
      return RequestResult.FINISHED;
    }

    // current is non-null here because isPermissionResult returned true only when it had a current
    // handler.
    return advance(current.handleResult(activity, requestCode));
  }

  // Moves on to the next handler once the current one is done
  private RequestResult advance(final RequestResult result) {
    if (result == RequestResult.REQUESTED || result == RequestResult.HANDLING) {
      return result;
    } else {
      // The search starts after the handler that just finished, so an earlier handler that was
      // denied is not asked again.
      current = findNext(current);

      if (current == null) {
        return RequestResult.FINISHED;
      }
      return RequestResult.HANDLING;
    }
  }
}
