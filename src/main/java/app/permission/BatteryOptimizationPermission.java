/*
 * Asks for the app to be exempted from battery optimization. request first opens the per-package
 * exemption prompt. If starting that throws, it reuses the same intent for the general
 * optimization settings list with no package data, and reports FINISHED only when both launches
 * fail. isGranted asks PowerManager whether the package is already ignoring optimizations.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import logging.Log;
import pl.rendator.sdk.R;

public class BatteryOptimizationPermission extends BasePermission {
  private static final String TAG4 = "g";

  private final Context context;
  private final String packageName;

  public BatteryOptimizationPermission(Context context, int requestCode, String packageName) {
    super(R.string.permission_battery, requestCode);
    this.context = context;
    this.packageName = packageName;
  }

  @Override
  protected boolean requestPermission(Activity activity) {
    if (activity == null) {
      Log.info(TAG4, "Cannot request permission because activity is null");
      return false;
    }

    // Kept in a local variable so the fallback path can change this same intent instead of
    // building a new one.
    final Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
    try {
      activity.startActivityForResult(intent, getRequestCode());
      return true;
    } catch (Exception e) {
      // Fall back to the general battery optimization settings screen
      try {
        // The action changes and the package URI is cleared. If this also throws, the
        // handler reports FINISHED.
        intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).setData(null);
        activity.startActivityForResult(intent, getRequestCode());
        return true;
      } catch (Exception e2) {
        Log.info(TAG4, "Cannot request permission because " + e2.getMessage());
        return false;
      }
    }
  }

  @Override
  public boolean isGranted() {
    final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // The check uses the packageName given at construction, the same one put into the request URI.
    return powerManager.isIgnoringBatteryOptimizations(packageName);
  }

  @Override
  public boolean shouldShowRationale(Activity activity) {
    return true;
  }
}
