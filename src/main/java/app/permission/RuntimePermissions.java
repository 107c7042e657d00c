/*
 * Requests standard runtime permissions. requestPermission collects the array entries not yet
 * granted and asks the system for just those under getRequestCode(). When all are already granted
 * it returns false without prompting, so the base class reports FINISHED.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissions extends MultiPermission {

  public RuntimePermissions(Context context, final int labelRes, final int requestCode, final String[] permissions) {
    super(context, labelRes, requestCode, permissions);
  }

  @Override
  protected boolean requestPermission(Activity activity) {
    final List<String> deniedPermissions = new ArrayList<>();
    for (String permission : permissions) {
      if (!isPermissionGranted(permission)) {
        deniedPermissions.add(permission);
      }
    }
    if (deniedPermissions.isEmpty()) {
      return false;
    } else {
      // For example, three permissions with one already granted send a two-element array.
      String array[] = deniedPermissions.toArray(new String[deniedPermissions.size()]);
      ActivityCompat.requestPermissions(activity, array, getRequestCode());
      return true;
    }
  }
}
