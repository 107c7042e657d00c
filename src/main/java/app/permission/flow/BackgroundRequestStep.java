/*
 * Answers only RECOMMENDED, by collecting handlers for OBLIGATORY, BACKGROUND_LOCATION, AUTOSTART
 * and BATTERY from the next provider into a PermissionChain. It creates no handler of its own and
 * returns null for every other type. The base class gets the next provider, a last step and
 * scaleRequestCode(30).
 */
package app.permission.flow;

import app.inject.AbstractPermissionHandlerProvider;
import app.inject.PermissionHandlerProvider;
import app.permission.PermissionChain;
import app.permission.PermissionHandler;

import android.content.Context;

import permission.PermissionType;

import javax.inject.Inject;
import javax.inject.Provider;

public class BackgroundRequestStep extends AbstractPermissionHandlerProvider {
    /**
     * Creates instance of this provider with specified next provider and adjusting
     * the request code.
     *
     * @param next    - next providing step
     * @param last    - last possible step
     * @param context - android context
     */
    @Inject
    public BackgroundRequestStep(Provider<PermissionHandlerProvider> next,
                                 PermissionHandlerProvider last,
                                 Context context) {
        super(next, last, context, scaleRequestCode(30));
    }

    @Override
    public PermissionHandler createHandler(int requestCode, PermissionType type) {
        if (type == PermissionType.RECOMMENDED) {
            // The chain code is toRequestCode for RECOMMENDED passed through
            // PermissionChain.scaleRequestCode; the chain and all four requests share it.
            int scaledRequestCode = PermissionChain.scaleRequestCode(
                                        toRequestCode(requestCode,
                                                      PermissionType.RECOMMENDED));

            // Each entry calls nextProvider.get() separately, in the order shown, which is the
            // order handed to PermissionChain.
            PermissionHandler[] chain = {
                    nextProvider.get().getHandler(scaledRequestCode,
                                                  PermissionType.OBLIGATORY),
                    nextProvider.get().getHandler(scaledRequestCode,
                                                  PermissionType.BACKGROUND_LOCATION),
                    nextProvider.get().getHandler(scaledRequestCode,
                                                  PermissionType.AUTOSTART),
                    nextProvider.get().getHandler(scaledRequestCode,
                                                  PermissionType.BATTERY)
            };

            return new PermissionChain(scaledRequestCode, chain);
        }

        return null;
    }
}
