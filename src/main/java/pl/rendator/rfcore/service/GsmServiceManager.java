package pl.rendator.rfcore.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import app.di.ParseConfigManager;
import app.di.SdkConfig;

import app.logging.Log2;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class managing {@link GsmService} lifecycle. Provides method for getting service instance and modifies it settings
 */
@Singleton
public class GsmServiceManager {

    public static final String LOG_TAG = "a";
    private final SdkConfig settings;
    private final Context context;
    private GsmService gsmService;
    /**
     * These callbacks and stop() are the only writers of gsmService. A binder of another type is ignored, so
     * the service stays unbound.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof GsmService.LocalBinder)) {
                return;
            }

            gsmService = ((GsmService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gsmService = null;
        }
    };

    @Inject
    public GsmServiceManager(SdkConfig settings, Context context) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * This reflects the last connection callback. It stays false between bindService and
     * onServiceConnected.
     */
    public boolean isBound() {
        return gsmService != null;
    }

    /**
     * Starts GSM service based on settings, if it's not already started
     */
    public synchronized void start() {
        // Only a completed binding stops a restart. A second call made before onServiceConnected
        // starts and binds again.
        if (isBound()) {
            return;
        }

        Intent startServiceIntent = new Intent(context, GsmService.class);

        try {
            // A foreground start is used only on O and later with debug settings. Without the
            // required permissions the service is not started here, but the bind below still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && settings.isDebug()) {
                if (GsmService.hasRequiredPermissions()) {
                    context.startForegroundService(startServiceIntent);
                } else
                    Log2.verbose(LOG_TAG, "Cannot start GsmService as foreground service, missing location permission");
            } else context.startService(startServiceIntent);

            // Flag 0 does not auto-create the service, so this connects only once the service has
            // actually been started.
            context.bindService(startServiceIntent, connection, 0);
            // The safe loop restarts the service should it stop.
            SafeLoopReceiver.scheduleTick();
        } catch (Exception e) {
            Log2.verbose(LOG_TAG, "Error while starting service " + e);
        }
    }

    /**
     * Stops GSM services and disables on phone's boot action.
     */
    public void stop() {
        // Start-on-boot is cleared first, so SafeLoopReceiver stops restarting the service after
        // it shuts down.
        ParseConfigManager.clearStartOnBoot();

        if (isBound()) {
            gsmService.shutdown();
            context.unbindService(connection);
            gsmService = null;
        }
    }

    /**
     * Gets service instance, returns {@code null} if service was not started.
     *
     * @return {@link GsmService} if service is running, {@code null} otherwise
     */
    public GsmService getService() {
        return gsmService;
    }
}
