/*
 * Wraps the exact-alarm capability as a BasePermission. Requesting opens the system screen for
 * scheduling exact alarms, scoped to the given package by a package: URI, and isGranted asks
 * AlarmManager directly whether exact alarms may be scheduled. The boolean from requestPermission
 * tells the base class whether a screen was launched (REQUESTED) or not (FINISHED).
 */
package app.permission;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import logging.Log;
import pl.rendator.sdk.R;

public class AlarmPermission extends BasePermission {
  private static final String TAG2 = "a";

  private final Context context;
  private final String packageName;

  public AlarmPermission(Context context, int requestCode, String packageName) {
    super(R.string.permission_alarm, requestCode);
    this.context = context;
    this.packageName = packageName;
  }

  @Override
  protected boolean requestPermission(Activity activity) {
    if (activity == null) {
      Log.info(TAG2, "Cannot request permission because activity is null");
      return false;
    }

    try {
      // Launching for a result lets the caller match the return by getRequestCode(). Any exception
      // from the launch, such as no screen handling the action, is reported as not requested.
      activity.startActivityForResult(
          new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + packageName)),
          getRequestCode()
      );
      return true;
    } catch (Exception e) {
      Log.info(TAG2, "Cannot request permission because " + e.getMessage());
      return false;
    }
  }

  @Override
  public boolean isGranted() {
    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    return alarmManager.canScheduleExactAlarms();
  }

  @Override
  public boolean shouldShowRationale(Activity activity) {
    // Returns true unconditionally, so callers always treat this permission as needing an
    // explanation first.
    return true;
  }
}
