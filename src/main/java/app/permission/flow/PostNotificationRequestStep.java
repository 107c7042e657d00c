/*
 * Answers only OBLIGATORY, returning one runtime request that adds the notification permission to
 * the location, phone state and internet set; every other type gives null. The next provider, a
 * last step and scaleRequestCode(33) go to the base class, and createHandler itself never calls
 * the next provider.
 */
package app.permission.flow;

import android.Manifest;
import android.content.Context;

import app.inject.AbstractPermissionHandlerProvider;
import app.inject.PermissionHandlerProvider;
import app.permission.PermissionHandler;
import app.permission.RuntimePermissions;

import permission.PermissionType;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.sdk.R;

public class PostNotificationRequestStep extends AbstractPermissionHandlerProvider {
    /**
     * Creates instance of this provider with specified next provider and adjusting
     * the request code.
     *
     * @param next    - next providing step
     * @param last    - last possible step
     * @param context - android context
     */
    @Inject
    public PostNotificationRequestStep(Provider<PermissionHandlerProvider> next,
                                       PermissionHandlerProvider last,
                                       Context context) {
        // This step keeps no SdkConfig, because none of its handlers needs a package name.
        super(next, last, context, scaleRequestCode(33));
    }

    @Override
    public PermissionHandler createHandler(int requestCode, PermissionType type) {
        switch (type) {
            case OBLIGATORY:
                // Five permissions; the trailing comma after POST_NOTIFICATIONS adds no sixth
                // element.
                String[] obligatoryPermissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.POST_NOTIFICATIONS,
                };
                return new RuntimePermissions(context,
                                              R.string.permission_usage_description,
                                              toRequestCode(requestCode,
                                                            PermissionType.OBLIGATORY),
                                              obligatoryPermissions);

            // RECOMMENDED, ALARM, BATTERY and any other type reach this null.
            default:
                return null;
        }
    }
}
