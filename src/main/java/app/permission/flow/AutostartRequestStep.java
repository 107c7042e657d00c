/*
 * Turns a PermissionType into a handler for overlay, usage stats, autostart or a runtime
 * permission group, or into a RECOMMENDED chain built from the next provider. It shares the ALERT,
 * USAGE, INTERNET, STORAGE, MINIMAL and LOCATION cases with AlertRequestStep. It treats OBLIGATORY
 * and RECOMMENDED separately and adds AUTOSTART, for which it keeps the injected
 * SharedPreferences. Like AlertRequestStep, it gives the base class a null last step and
 * scaleRequestCode(17).
 */
package app.permission.flow;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import app.di.SdkConfig;
import app.inject.AbstractPermissionHandlerProvider;
import app.inject.PermissionHandlerProvider;
import app.permission.AutoStartPermission;
import app.permission.OverlayPermission;
import app.permission.PermissionChain;
import app.permission.PermissionHandler;
import app.permission.RuntimePermissions;
import app.permission.UsageStatsPermission;
import permission.PermissionType;

import javax.inject.Inject;
import javax.inject.Provider;

import pl.rendator.sdk.R;

public class AutostartRequestStep extends AbstractPermissionHandlerProvider {
    /**
     * Creates instance of this provider with specified next provider, configuration
     * and adjusting the request code.
     *
     * @param next    - next providing step
     * @param message - configuration supplying the package name
     * @param context - android context
     */
    @Inject
    public AutostartRequestStep(Provider<PermissionHandlerProvider> next,
                                SdkConfig message,
                                Context context,
                                SharedPreferences preferences) {
        // No last step is passed. next goes to the base class as a Provider, and only the
        // RECOMMENDED case calls nextProvider.get() to fill its chain.
        super(next, null, context, scaleRequestCode(17));
        messageSource = message;
        this.preferences = preferences;
    }

    private final SdkConfig messageSource;

    /**
     * Only passed on to AutoStartPermission; this step neither reads nor writes it.
     */
    private final SharedPreferences preferences;

    @Override
    public PermissionHandler createHandler(int requestCode, PermissionType type) {
        switch (type) {
            case ALERT:
                // No description resource is given here, unlike every other handler this method
                // creates.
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

            // Unlike in AlertRequestStep, OBLIGATORY does not fall through with RECOMMENDED; it
            // returns a single runtime request for fine and coarse location, phone state and
            // internet.
            case OBLIGATORY:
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

            // The same set minus fine location; the trailing comma does not add an element.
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

            case RECOMMENDED:
                // The code goes through toRequestCode for RECOMMENDED and then
                // PermissionChain.scaleRequestCode, and the result is shared by the chain and both
                // of its entries.
                int scaledRequestCode = PermissionChain.scaleRequestCode(toRequestCode(requestCode,
                                                                                       PermissionType.RECOMMENDED));
                // The next provider supplies OBLIGATORY first and AUTOSTART second, each from its
                // own nextProvider.get() call; the handlers returned depend on what that provider
                // is bound to.
                PermissionHandler[] chain = {
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.OBLIGATORY),
                        nextProvider.get().getHandler(scaledRequestCode,
                                                      PermissionType.AUTOSTART)
                };
                return new PermissionChain(scaledRequestCode,
                                           chain);

            case AUTOSTART:
                // Uses the autostart info text resource instead of the usage description used
                // elsewhere, plus the preferences held by this step.
                return new AutoStartPermission(
                        context,
                        R.string.dialog_fragment_autostart_permission_info_content_text,
                        toRequestCode(requestCode,
                                      PermissionType.AUTOSTART),
                        preferences
                );

            // Types such as BATTERY, ALARM or BACKGROUND_LOCATION end up here and give null.
            default:
                return null;
        }
    }
}
