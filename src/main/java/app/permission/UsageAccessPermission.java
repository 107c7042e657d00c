/*
 * Handles usage-stats access, which is granted in system settings rather than by a runtime prompt.
 * isGranted reads the app-op mode for the package and falls back to the manifest permission check
 * only when the mode is the default. requestPermission opens the usage access settings, watches
 * the app op so the activity is relaunched in a fresh task once access is allowed, and stops
 * watching when that activity resumes or is destroyed. If the launch fails, ResultGrader shows a
 * dialog whose click reports an empty result to the activity.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import logging.Log;
import scoring.ResultGrader;

public class UsageAccessPermission extends RuntimePermissions {

  private static final String TAG5 = "l";

  private static final String PERMISSIONS[] = new String[]{Manifest.permission.PACKAGE_USAGE_STATS};

  private final ResultGrader fallback;
  private final String packageName;
  /**
   * Passed to the fallback dialog, separately from the code used for the settings launch.
   */
  private final int requestCode2;

  public UsageAccessPermission(Context context, final ResultGrader fallback, final int labelRes, final int requestCode, final String packageName, final int requestCode2) {
    super(context, labelRes, requestCode, PERMISSIONS);

    this.fallback = fallback;
    this.packageName = packageName;
    this.requestCode2 = requestCode2;
  }

  @Override
  public boolean isGranted() {
    final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    final int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), packageName);
    // For example, MODE_DEFAULT defers to checkSelfPermission, MODE_ALLOWED gives true, and
    // MODE_IGNORED or MODE_ERRORED gives false.
    if (mode == AppOpsManager.MODE_DEFAULT) {
      return super.isGranted();
    }
    return (mode == AppOpsManager.MODE_ALLOWED);
  }

  @Override
  public boolean requestPermission(final Activity activity) {
    if (activity == null) {
      Log.info(TAG5, "Cannot request permission because activity is null");
      return false;
    }
    final Intent usageAccessIntent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
    try {
      activity.startActivityForResult(usageAccessIntent, getRequestCode());
      final AppOpsManager appOps = (AppOpsManager) activity.getSystemService("appops");
      // Bring the activity back to the front once usage access is allowed
      final AppOpsManager.OnOpChangedListener watcher = new AppOpsManager.OnOpChangedListener() {
        @Override
        public void onOpChanged(String op, String packageName) {
          // packageName here is the callback parameter, the package reported by the change, not
          // the field.
          int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), packageName);
          if (mode != AppOpsManager.MODE_ALLOWED) {
            return;
          }
          // Stops watching before relaunching, so this watcher relaunches the activity at most
          // once.
          appOps.stopWatchingMode(this);
          final Intent relaunchIntent = new Intent(activity, activity.getClass());
          // NEW_TASK with CLEAR_TASK starts a fresh task holding a new instance of the requesting
          // activity's class.
          relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          activity.startActivity(relaunchIntent);
        }
      };
      appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, packageName, watcher);
      // Stop watching once the activity is back in front or gone.
      activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
          // When the requesting activity resumes, the user has come back, so watching ends here;
          // onActivityDestroyed covers the case where it never resumes.
          release(a);
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
          release(a);
        }

        private void release(Activity a) {
          // These callbacks fire for every activity in the application, so only the requesting one
          // triggers the release.
          if (a != activity) {
            return;
          }
          appOps.stopWatchingMode(watcher);
          a.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
      });
      return true;
    } catch (Exception e) {
      Log.info(TAG5, "Cannot request permission because " + e.getMessage());
      fallback.showDialog(activity, requestCode2, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Passes an empty grant array, so the activity receives a result with no grants for
          // PERMISSIONS under the main request code.
          activity.onRequestPermissionsResult(getRequestCode(), PERMISSIONS, new int[0]);
        }
      });
      // Returns true even on this failure path, so the base class reports REQUESTED and waits for
      // the result the dialog delivers.
      return true;
    }
  }
}
