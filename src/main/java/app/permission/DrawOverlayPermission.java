/*
 * Overlay permission whose grant check asks Settings.canDrawOverlays instead of using the runtime
 * permission check; requesting works as in OverlayPermission.
 */
package app.permission;

import android.content.Context;
import android.provider.Settings;

public class DrawOverlayPermission extends OverlayPermission {
    public DrawOverlayPermission(Context context, int labelRes, int requestCode, String packageName) {
        super(context, labelRes, requestCode, packageName);
    }

    @Override
    public boolean isGranted() {
        return Settings.canDrawOverlays(context);
    }
}
