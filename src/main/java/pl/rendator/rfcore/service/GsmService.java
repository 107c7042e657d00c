package pl.rendator.rfcore.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import app.di.AppComponent;
import app.di3.MeasurementQueue;
import app.livedata.MainThreadDispatcher;
import app.location.TimestampedLocation;
import app.logging.Log2;
import app.registry.Components;
import app.telephony2.TelephonyApi;

import pl.rendator.rfcore.signal.PowerInteractiveState;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalStrengths;
import pl.rendator.rfcore.signal.TrafficStats2;
import pl.rendator.sdk.v1.IMeasurementManager;

import export.AutoSaveManager;

import traffic.RateMonitor;
import traffic.TrafficProvider;
import traffic.TrafficSource;

/**
 * Keeps the snapshot of {@link SignalMonitor} current while it runs: it listens for telephony
 * changes and location fixes, refreshes the snapshot parts they touch, stores each new snapshot
 * and announces it with the "newGsmSignal" local broadcast. {@link GsmServiceManager} starts and binds it.
 */
public class GsmService extends Service {
    public static final String TAG = "GsmService";
    private static final String CHANNEL_ID = "measurement";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new LocalBinder();
    private SignalMonitor monitor;
    private SignalStore store;
    private LocalBroadcastManager broadcasts;
    private MainThreadDispatcher dispatcher;
    private LiveData<TelephonyApi> telephony;
    private TrafficSource traffic;
    private RateMonitor rates;
    private PowerManager powerManager;
    private BatteryManager batteryManager;
    private boolean running;

    public class LocalBinder extends Binder {
        public GsmService getService() {
            return GsmService.this;
        }
    }

    /**
     * SignalMonitor drops its listener when the TelephonyApi changes, so a fresh one is registered
     * on the new API. Registered after SignalMonitor's own observer, so it runs after the swap.
     */
    private final Observer<TelephonyApi> telephonyObserver = api -> {
        if (api != null) {
            monitor.startListening(new SignalListener());
        }
    };

    private final Observer<TimestampedLocation> locationObserver = location -> {
        monitor.setLocation(location);
        publish();
    };

    @SuppressWarnings("deprecation")
    private final LocationListener gpsListener = fix -> {
        // The mock setting is read as the location tracker reads it.
        boolean mockEnabled = "1".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
        monitor.setLocation(new TimestampedLocation(fix, System.currentTimeMillis(), mockEnabled));
        publish();
    };

    /**
     * A foreground service that measures needs location access.
     */
    public static boolean hasRequiredPermissions() {
        Context context = Components.component.getContext();
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppComponent component = Components.component;
        monitor = component.getSignalMonitor();
        store = component.getSignals();
        broadcasts = component.getLocalBroadcastManager();
        dispatcher = component.getUserTracker();
        telephony = component.getTelephonyRepository().getProvider();
        traffic = new TrafficProvider();
        rates = new RateMonitor(traffic);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        running = true;
        dispatcher.observeForever(telephony, telephonyObserver);
        // Observing the location signal is what keeps the location tracker running.
        dispatcher.observeForever(store.LOCATION.getValue(), locationObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // GsmServiceManager starts the service in the foreground under these same conditions, and
        // such a start must be followed by startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Components.component.getSdkConfig().isDebug()
                && hasRequiredPermissions()) {
            startForeground(NOTIFICATION_ID, createNotification());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopUpdates();
        super.onDestroy();
    }

    /**
     * Stops the updates at once; the service itself ends once it is no longer bound.
     */
    public void shutdown() {
        stopUpdates();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * While enabled, GPS fixes are requested every second and each goes into the snapshot at once,
     * besides the location tracker's regular fixes.
     */
    public void setHighAccuracy(boolean enable) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(gpsListener);
        if (!enable || !running) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, gpsListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log2.debug(TAG, "Cannot request GPS fixes", e);
        }
    }

    private void stopUpdates() {
        if (!running) {
            return;
        }
        setHighAccuracy(false);
        running = false;
        dispatcher.removeObserver(telephony, telephonyObserver);
        dispatcher.removeObserver(store.LOCATION.getValue(), locationObserver);
        monitor.unregisterListener();
    }

    /**
     * Adds the traffic and power parts and announces the snapshot, which is then complete in
     * SignalMonitor.getCollector().
     */
    private void publish() {
        monitor.setTraffic(TrafficStats2.snapshot(traffic, rates));
        monitor.setSystem(PowerInteractiveState.createWith(powerManager.isInteractive(), batteryManager.isCharging()));
        // Each complete snapshot is stored; the stored rows, and the objects made from them, are
        // exported once due.
        MeasurementQueue measurements = Components.component.getConfigManager().getState().getLiveChecks();
        measurements.add(monitor.getCollector());
        AutoSaveManager autoSave = Components.component.getClock();
        autoSave.exportIf(null, measurements.shouldExport());
        autoSave.shouldAutoSave();
        broadcasts.sendBroadcast(new Intent(IMeasurementManager.NOTIFICATION_NEW_SIGNAL));
    }

    private Notification createNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(label)
                .setOngoing(true)
                .build();
    }

    /**
     * Listens to the events SignalMonitor.startListening registers. Signal strengths replace the
     * signal part; every other event re-reads the network part.
     */
    private class SignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            monitor.setSignal(SignalStrengths.from(signalStrength, store));
            publish();
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            refresh();
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            refresh();
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            refresh();
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            refresh();
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            refresh();
        }

        private void refresh() {
            monitor.refreshSnapshot();
            publish();
        }
    }
}
