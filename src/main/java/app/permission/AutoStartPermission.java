/*
 * Tracks a one-time visit to the device's auto-start settings through AutoStartPermissionHelper.
 * Availability is checked lazily, once per instance. When the device offers no such setting, the
 * permission counts as granted. Otherwise it counts as granted once the DISPLAYED_AUTOSTART_DIALOG
 * flag in the given preferences is set, and requestPermission sets that flag whatever the outcome.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.judemanutd.autostarter.AutoStartPermissionHelper;

public class AutoStartPermission extends BasePermission {
  private final Context context;
  /**
   * Volatile so that the unsynchronized fast-path reads in isGranted and requestPermission see the
   * value written inside the synchronized check.
   */
  private volatile boolean checked;
  private boolean available;
  private final SharedPreferences prefs;

  public AutoStartPermission(Context context, int labelRes, int requestCode, SharedPreferences prefs) {
    super(labelRes, requestCode);
    this.context = context;
    this.checked = false;
    this.available = false;
    this.prefs = prefs;
  }

  /**
   * Re-tests checked under the lock, so concurrent first callers run the helper query only once.
   */
  private synchronized void checkAutoStartAvailability() {
    if (checked) {
      return;
    }
    available = AutoStartPermissionHelper.Companion.getInstance().isAutoStartPermissionAvailable(context, false);
    checked = true;
  }

  @Override
  public boolean isGranted() {
    if (!checked) {
      checkAutoStartAvailability();
    }
    if (!available) {
      return true;
    }
    // For example, on a device with the setting this returns false until requestPermission has run
    // once, and true from then on.
    return prefs.getBoolean("DISPLAYED_AUTOSTART_DIALOG", false);
  }

  @Override
  protected boolean requestPermission(Activity activity) {
    if (!checked) {
      checkAutoStartAvailability();
    }
    final boolean displayed = AutoStartPermissionHelper.Companion.getInstance().getAutoStartPermission(activity, true, false);
    // either it's displayed or not, but we won't ask for it again
    prefs.edit().putBoolean("DISPLAYED_AUTOSTART_DIALOG", true).commit();
    return displayed;
  }

  @Override
  public boolean shouldShowRationale(Activity activity) {
    return true;
  }
}
