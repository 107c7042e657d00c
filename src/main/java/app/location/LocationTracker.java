package app.location;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.livedata.ActivationAwareLiveData;
import app.livedata.ActivationCounter;
import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Publishes the device location into SignalStore.LOCATION. Fixes are requested from Android's
 * location service only while the signal is observed; getLastLocation2 also answers without
 * observers, from the last fixes the service holds.
 */
@Singleton
public class LocationTracker extends ActivationCounter {
    private static final String TAG = "LocationTracker";
    private static final long MIN_TIME_MS = 5000L;
    private static final float MIN_DISTANCE_M = 0f;

    private final LocationManager locationManager;
    private final ContentResolver contentResolver;
    private final MainThreadDispatcher dispatcher;
    private final ActivationAwareLiveData<TimestampedLocation> location;
    private final LocationListener listener = newLocation -> publish(wrap(newLocation));
    private boolean listening;

    @Inject
    public LocationTracker(Context context, LocalBroadcastManager broadcastManager, SignalStore store,
                           MainThreadDispatcher dispatcher, LiveDataTransformations transformations,
                           Scheduler scheduler) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.contentResolver = context.getContentResolver();
        this.dispatcher = dispatcher;
        this.location = new ActivationAwareLiveData<>(this, null);
        store.registerSignal(store.LOCATION, location);

        // While observed, a granted location permission starts the updates that a missing one
        // refused, and a revoked one stops them.
        LiveData<Boolean> permission = store.PERMISSION_LOCATION.getValue();
        dispatcher.observeForever(transformations.distinctUntilChanged(permission), granted -> {
            if (!isActive() || granted == null) {
                return;
            }
            if (granted) {
                startUpdates();
            } else {
                stopUpdates();
            }
        });
    }

    /**
     * The newest fix known: the last one received while tracking, or a newer one that the
     * location service still holds from any enabled provider. Null when there is none.
     */
    public TimestampedLocation getLastLocation2() {
        TimestampedLocation last = location.getValue();
        if (locationManager == null) {
            return last;
        }
        for (String provider : locationManager.getProviders(true)) {
            Location known;
            try {
                known = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = wrap(known);
            }
        }
        return last;
    }

    @Override
    protected synchronized void onFirstSource() {
        startUpdates();
        // An observer gets the last fix at once instead of waiting for the next one.
        TimestampedLocation last = getLastLocation2();
        if (last != null) {
            publish(last);
        }
    }

    @Override
    protected synchronized void onLastSourceRemoved() {
        stopUpdates();
    }

    private synchronized void startUpdates() {
        if (listening || locationManager == null) {
            return;
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
                listening = true;
            }
        } catch (SecurityException e) {
            // Without the permission nothing is requested; the permission observer retries.
            Log2.debug(TAG, "No location permission", e);
            locationManager.removeUpdates(listener);
            listening = false;
        }
    }

    private synchronized void stopUpdates() {
        if (!listening) {
            return;
        }
        locationManager.removeUpdates(listener);
        listening = false;
    }

    private void publish(TimestampedLocation fix) {
        dispatcher.setValue(location, fix);
    }

    @SuppressWarnings("deprecation")
    private TimestampedLocation wrap(Location fix) {
        boolean mockEnabled = "1".equals(Settings.Secure.getString(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION));
        return new TimestampedLocation(fix, System.currentTimeMillis(), mockEnabled);
    }
}
