/*
 * A plain RuntimePermissions for PACKAGE_USAGE_STATS alone, checked and requested only through the
 * standard runtime calls, without the app-op handling in UsageAccessPermission.
 */
package app.permission;

import android.Manifest;
import android.content.Context;

public class UsageStatsPermission extends RuntimePermissions {

  private static final String[] PERMISSIONS = {Manifest.permission.PACKAGE_USAGE_STATS};

  public UsageStatsPermission(Context context, final int labelRes, final int requestCode) {
    super(context, labelRes, requestCode, PERMISSIONS);
  }
}
