/*
 * Handles the draw-over-other-apps permission. The grant check goes through the MultiPermission
 * check of SYSTEM_ALERT_WINDOW. The request opens the manage-overlay settings screen for the given
 * package with getRequestCode(), and returns false when there is no activity or the launch throws.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import logging.Log;

public class OverlayPermission extends MultiPermission {
  private static final String TAG3 = "b";

  private static final String[] PERMISSIONS = {Manifest.permission.SYSTEM_ALERT_WINDOW};
  protected final String packageName;

  public OverlayPermission(Context context, int labelRes, int requestCode, String packageName) {
    super(context, labelRes, requestCode, PERMISSIONS);
    this.packageName = packageName;
  }

  @Override
  protected boolean requestPermission(Activity activity) {
    if (activity == null) {
      Log.info(TAG3, "Cannot request permission because activity is null");
      return false;
    }

    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
    try {
      activity.startActivityForResult(intent, getRequestCode());
      return true;
    } catch (Exception e) {
      Log.info(TAG3, "Cannot request permission because " + e.getMessage());
      return false;
    }
  }
}
