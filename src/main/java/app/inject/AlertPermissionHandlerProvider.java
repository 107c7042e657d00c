/*
 * Supplies the draw-overlay handler for the ALERT type and leaves every other type to the fallback
 * chain.
 */
package app.inject;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.sdk.R;
import app.di.SdkConfig;
import app.permission.DrawOverlayPermission;
import app.permission.PermissionHandler;
import permission.PermissionType;

public class AlertPermissionHandlerProvider extends AbstractPermissionHandlerProvider {

  private final SdkConfig _cfg;

  @Inject
  public AlertPermissionHandlerProvider(Provider<PermissionHandlerProvider> nextProvider,
                                        PermissionHandlerProvider fallbackProvider,
                                        SdkConfig cfg,
                                        Context context) {
    // Base 23 scales to 276, so with ALERT at ordinal 6 the default request code is 282.
    super(nextProvider, fallbackProvider, context, scaleRequestCode(23));
    _cfg = cfg;
  }

  @Override
  public PermissionHandler createHandler(int offset, PermissionType type) {
    if (type == PermissionType.ALERT) {
      return new DrawOverlayPermission(
          context,
          R.string.permission_usage_description,
          toRequestCode(offset, type),
          _cfg.getPackageName());
    }
    // Null makes the base class ask the fallback provider instead.
    return null;
  }
}
