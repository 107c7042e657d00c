/*
 * Answers BATTERY with a BatteryOptimizationPermission for the configured package, and RECOMMENDED
 * with a three-entry PermissionChain from the next provider; other types give null. It passes the
 * next provider, a last step and scaleRequestCode(28) to the base class, and keeps the SdkConfig
 * for the package name.
 */
package app.permission.flow;

import android.content.Context;

import app.di.SdkConfig;
import app.inject.AbstractPermissionHandlerProvider;
import app.inject.PermissionHandlerProvider;
import app.permission.BatteryOptimizationPermission;
import app.permission.PermissionChain;
import app.permission.PermissionHandler;

import permission.PermissionType;

import javax.inject.Inject;
import javax.inject.Provider;

public class BatteryRequestStep extends AbstractPermissionHandlerProvider {
    /**
     * Creates instance of this provider with specified next provider, configuration
     * and adjusting the request code.
     *
     * @param next    - next providing step
     * @param last    - last possible step
     * @param context - android context
     * @param message - configuration supplying the package name
     */
    @Inject
    public BatteryRequestStep(Provider<PermissionHandlerProvider> next,
                              PermissionHandlerProvider last,
                              Context context,
                              SdkConfig message) {
        super(next, last, context, scaleRequestCode(28));
        messageSource = message;
    }

    private final SdkConfig messageSource;

    @Override
    public PermissionHandler createHandler(int requestCode, PermissionType type) {
        switch (type) {
            case RECOMMENDED:
                // Here the chain code is only toRequestCode for RECOMMENDED, without the
                // PermissionChain.scaleRequestCode stage the other flow steps apply. The chain and
                // its three entries share this value.
                int chainRequestCode = toRequestCode(requestCode,
                                                      PermissionType.RECOMMENDED);

                // The next provider is asked for OBLIGATORY, AUTOSTART and BATTERY in that order,
                // each through a new nextProvider.get() call.
                PermissionHandler[] chain = {
                        nextProvider.get().getHandler(chainRequestCode,
                                                      PermissionType.OBLIGATORY),
                        nextProvider.get().getHandler(chainRequestCode,
                                                      PermissionType.AUTOSTART),
                        nextProvider.get().getHandler(chainRequestCode,
                                                      PermissionType.BATTERY)
                };

                return new PermissionChain(chainRequestCode,
                                           chain);

            case BATTERY:
                // The package name is read from SdkConfig each time this case runs.
                return new BatteryOptimizationPermission(context,
                                                         toRequestCode(requestCode,
                                                                       PermissionType.BATTERY),
                                                         messageSource.getPackageName());

            default:
                return null;
        }
    }
}
