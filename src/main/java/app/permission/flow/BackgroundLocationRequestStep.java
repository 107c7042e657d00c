/*
 * Answers BACKGROUND_LOCATION with a single runtime request for background location. It answers
 * RECOMMENDED with a chain that starts with its own combined location request and then asks the
 * next provider for AUTOSTART and BATTERY. Every other type yields null. The base class receives
 * both the next provider and a last step, with the code from scaleRequestCode(29).
 */
package app.permission.flow;

import android.Manifest;
import android.content.Context;

import app.inject.AbstractPermissionHandlerProvider;
import app.inject.PermissionHandlerProvider;
import app.permission.PermissionChain;
import app.permission.PermissionHandler;
import app.permission.RuntimePermissions;

import permission.PermissionType;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.sdk.R;

public class BackgroundLocationRequestStep extends AbstractPermissionHandlerProvider {
    /**
     * Creates instance of this provider with specified next provider and adjusting
     * the request code.
     *
     * @param next    - next providing step
     * @param last    - last possible step
     * @param context - android context
     */
    @Inject
    public BackgroundLocationRequestStep(Provider<PermissionHandlerProvider> next,
                                         PermissionHandlerProvider last,
                                         Context context) {
        super(next, last, context, scaleRequestCode(29));
    }

    @Override
    public PermissionHandler createHandler(int requestCode, PermissionType type) {

        switch (type) {
            case BACKGROUND_LOCATION:
                String[] backgroundLocation = {
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                };
                // Uses the background_location_usage_description text; it is the only handler in
                // this method without permission_usage_description.
                return new RuntimePermissions(context,
                                              R.string.background_location_usage_description,
                                              toRequestCode(requestCode,
                                                            PermissionType.BACKGROUND_LOCATION),
                                              backgroundLocation);
            case RECOMMENDED:
                // scaledRequestCode comes from toRequestCode for RECOMMENDED followed by
                // PermissionChain.scaleRequestCode, and serves as the chain code and as the base
                // for each entry.
                int scaledRequestCode = PermissionChain.scaleRequestCode(
                                            toRequestCode(requestCode,
                                                          PermissionType.RECOMMENDED));

                // Here background location is requested in the same list as fine and coarse
                // location, whereas the BACKGROUND_LOCATION case asks for it alone.
                String[] locations = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET
                };

                // The first entry is built locally with toRequestCode applied to
                // scaledRequestCode, while the next provider's two entries receive
                // scaledRequestCode itself.
                PermissionHandler[] chain = {
                        new RuntimePermissions(context,
                                               R.string.permission_usage_description,
                                               toRequestCode(scaledRequestCode,
                                                             PermissionType.RECOMMENDED),
                                               locations),
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.AUTOSTART),
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.BATTERY)
                };

                return new PermissionChain(scaledRequestCode,
                                           chain);

            default:

                return null;
        }
    }
}
