/*
 * Shared checks for handlers backed by a fixed array of manifest permissions. isGranted requires
 * every entry to be granted through ContextCompat, and shouldShowRationale is true as soon as any
 * entry needs an explanation. Subclasses supply requestPermission.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class MultiPermission extends BasePermission {
  protected final Context context;
  protected final String[] permissions;

  protected MultiPermission(Context context, int labelRes, int requestCode, String[] permissions) {
    super(labelRes, requestCode);
    this.context = context;
    this.permissions = permissions;
  }

  /**
   * An empty array counts as granted, since the loop finds nothing to reject.
   */
  @Override
  public boolean isGranted() {
    for (String permission : permissions) {
      if (!isPermissionGranted(permission)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean shouldShowRationale(Activity activity) {
    for (String permission : permissions) {
      if (isRationaleNeeded(activity, permission)) {
        return true;
      }
    }
    return false;
  }

  protected boolean isPermissionGranted(String permission) {
    // A null context or null permission name counts as not granted rather than throwing.
    return context != null && permission != null &&
        ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED;
  }

  private boolean isRationaleNeeded(Activity activity, String permission) {
    // Without an activity no rationale can be asked for, so this reports false.
    if (activity == null) {
      return false;
    }

    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
  }
}
