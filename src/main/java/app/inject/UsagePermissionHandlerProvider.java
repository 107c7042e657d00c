/*
 * Supplies the usage-access handler for the USAGE type and leaves every other type to the fallback
 * chain.
 */
package app.inject;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.sdk.R;
import app.di.SdkConfig;
import app.permission.PermissionHandler;
import app.permission.UsageAccessPermission;
import permission.PermissionType;
import scoring.ResultGrader;

public class UsagePermissionHandlerProvider extends AbstractPermissionHandlerProvider {

  private final SdkConfig _cfg;
  private final ResultGrader _requestGrader;

  @Inject
  public UsagePermissionHandlerProvider(Provider<PermissionHandlerProvider> nextProvider,
                                        PermissionHandlerProvider fallbackProvider,
                                        SdkConfig cfg,
                                        Context context,
                                        ResultGrader permissionRequester) {
    // Base 19 scales to 228, so with USAGE at ordinal 7 the default request code is 235.
    super(nextProvider, fallbackProvider, context, scaleRequestCode(19));
    _cfg = cfg;
    _requestGrader = permissionRequester;
  }

  @Override
  public PermissionHandler createHandler(int offset, PermissionType type) {
    // The handler receives the ResultGrader and two string resources, one for the usage
    // description and one for the message about a failed attempt to open the usage settings.
    if (type == PermissionType.USAGE) {
      return new UsageAccessPermission(
          context,
          _requestGrader,
          R.string.permission_usage_description,
          toRequestCode(offset, type),
          _cfg.getPackageName(),
          R.string.open_usage_permission_problem
      );
    }
    // Null sends the lookup on to the fallback provider.
    return null;
  }
}
