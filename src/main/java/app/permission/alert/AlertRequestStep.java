/*
 * Maps a PermissionType to a PermissionHandler for the overlay, usage stats and runtime-permission
 * cases. The constructor gives the base class a null last step and scaleRequestCode(17), and keeps
 * the SdkConfig only to supply the package name for the overlay handler. createHandler derives
 * each handler's request code with toRequestCode from the incoming code and the type. It returns
 * null for any type it does not list.
 */
package app.permission.alert;

import android.Manifest;

import app.di.SdkConfig;
import app.inject.AbstractPermissionHandlerProvider;
import app.inject.PermissionHandlerProvider;
import app.permission.PermissionHandler;
import app.permission.OverlayPermission;
import app.permission.RuntimePermissions;
import app.permission.UsageStatsPermission;
import permission.PermissionType;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.sdk.R;

public class AlertRequestStep extends AbstractPermissionHandlerProvider {
    /**
     * Creates instance of this provider with specified next provider, configuration
     * and adjusting the request code.
     *
     * @param next    - next providing step
     * @param message - configuration supplying the package name
     * @param context - android context
     */
    @Inject
    public AlertRequestStep(Provider<PermissionHandlerProvider> next,
                            SdkConfig message,
                            Context context) {
        // The second argument, the last step, is null here, while flow steps such as
        // AlarmRequestStep pass a real one.
        super(next, null, context, scaleRequestCode(17));
        messageSource = message;
    }

    /**
     * Declared after the constructor but assigned in it; it is read only in the ALERT case.
     */
    private final SdkConfig messageSource;

    @Override
    public PermissionHandler createHandler(int requestCode, PermissionType type) {
        switch (type) {
            case ALERT:
                // The 0 is passed where every other handler in this method passes a description
                // resource.
                return new OverlayPermission(context,
                                             0,
                                             toRequestCode(requestCode,
                                                           PermissionType.ALERT),
                                             messageSource.getPackageName());

            case USAGE:
                return new UsageStatsPermission(context,
                                                R.string.permission_usage_description,
                                                toRequestCode(requestCode,
                                                              PermissionType.USAGE));

            case INTERNET:
                String[] internetPermissions = {
                        Manifest.permission.INTERNET
                };
                return new RuntimePermissions(context,
                                              R.string.permission_usage_description,
                                              toRequestCode(requestCode,
                                                            PermissionType.INTERNET),
                                              internetPermissions);

            case STORAGE:
                String[] storagePermissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                return new RuntimePermissions(context,
                                              R.string.permission_usage_description,
                                              toRequestCode(requestCode,
                                                            PermissionType.STORAGE),
                                              storagePermissions);

            // OBLIGATORY and RECOMMENDED fall through to one list, so both ask for fine and coarse
            // location, phone state and internet. toRequestCode is called with the actual type
            // rather than a fixed constant, so the code follows whichever of the two was
            // requested.
            case OBLIGATORY:
            case RECOMMENDED:
                String[] locations = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET
                };
                return new RuntimePermissions(context,
                                              R.string.permission_usage_description,
                                              toRequestCode(requestCode,
                                                            type),
                                              locations);

            // MINIMAL drops fine location from that list and keeps coarse location, phone state
            // and internet; the trailing comma in the initializer adds no element.
            case MINIMAL:
                String[] minimal = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET,
                };
                return new RuntimePermissions(context,
                                              R.string.permission_usage_description,
                                              toRequestCode(requestCode,
                                                            type),
                                              minimal);

            // LOCATION asks for the two location permissions only, without phone state or
            // internet.
            case LOCATION:
                String[] locationOnly = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                };
                return new RuntimePermissions(context,
                                              R.string.permission_usage_description,
                                              toRequestCode(requestCode,
                                                            PermissionType.LOCATION),
                                              locationOnly);

            // Any other type, such as AUTOSTART, BATTERY, ALARM or BACKGROUND_LOCATION, gets null
            // here.
            default:
                return null;
        }
    }
}
