/*
 * Answers two PermissionType values: ALARM with an AlarmPermission for the configured package, and
 * RECOMMENDED with a PermissionChain assembled from the next provider. Other types give null. The
 * constructor passes both the next provider and a last step to the base class, with the code from
 * scaleRequestCode(31).
 */
package app.permission.flow;

import android.content.Context;

import app.di.SdkConfig;
import app.inject.AbstractPermissionHandlerProvider;
import app.inject.PermissionHandlerProvider;
import app.permission.AlarmPermission;
import app.permission.PermissionChain;
import app.permission.PermissionHandler;

import permission.PermissionType;

import javax.inject.Inject;
import javax.inject.Provider;

public class AlarmRequestStep extends AbstractPermissionHandlerProvider {
    /**
     * Creates instance of this provider with specified next provider and adjusting
     * the request code.
     *
     * @param next    - next providing step
     * @param message - configuration supplying the package name
     * @param context - android context
     * @param last    - last possible step
     */
    @Inject
    public AlarmRequestStep(Provider<PermissionHandlerProvider> next,
                            PermissionHandlerProvider last,
                            Context context,
                            SdkConfig message) {
        super(next, last, context, scaleRequestCode(31));
        messageSource = message;
    }

    private final SdkConfig messageSource;

    @Override
    public PermissionHandler createHandler(int requestCode, PermissionType type) {
        switch (type) {
            case RECOMMENDED:
                // The chain code is derived in two stages, first toRequestCode for RECOMMENDED and
                // then PermissionChain.scaleRequestCode. The same value goes to the chain and to
                // every getHandler call that fills it, so all of them share one base code.
                int scaledRequestCode = PermissionChain.scaleRequestCode(
                                            toRequestCode(requestCode,
                                                          PermissionType.RECOMMENDED));

                // The order is OBLIGATORY, BACKGROUND_LOCATION, AUTOSTART, BATTERY, ALARM. Each
                // entry comes from a separate nextProvider.get() call made while the array is
                // built, so which handlers come back depends on what the next provider is bound
                // to.
                PermissionHandler[] chain = {
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.OBLIGATORY),
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.BACKGROUND_LOCATION),
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.AUTOSTART),
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.BATTERY),
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.ALARM)
                };

                return new PermissionChain(scaledRequestCode,
                                           chain);

            case ALARM:
                // The package name is read from SdkConfig on each call, not captured in the
                // constructor.
                return new AlarmPermission(context,
                                           toRequestCode(requestCode,
                                                         PermissionType.ALARM),
                                           messageSource.getPackageName());


            default:
                return null;
        }
    }
}
