/*
 * Turns the application's activity lifecycle into two signals in the SignalStore: the Activity
 * currently resumed, and a Boolean telling whether any is. The constructor registers lifecycle
 * callbacks that write one LiveData, then links that LiveData and a mapped copy into the store, so
 * the tracker keeps no state of its own once built. Only resume and pause change the value; the
 * other callbacks just log.
 */
package pl.rendator.rfcore.signal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import app.livedata.LiveDataTransformations;

import app.logging.Log2;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tracks the resumed {@link Activity} and publishes it and the foreground state as signals
 */
@Singleton
public class ActivityTracker {


    public static final String TAG = "B";
    /**
     * @param application app instance used to register activity lifecycle callbacks
     */
    @Inject
    public ActivityTracker(Application application, SignalStore store, LiveDataTransformations transformations) {
        // Holds the resumed activity, or null between a pause and the next resume; it is written
        // with setValue, which LiveData allows only on the main thread, where lifecycle callbacks
        // are delivered.
        MutableLiveData<Activity> activityData = new MutableLiveData<>();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log2.debug(TAG,"onActivityCreated " + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log2.debug(TAG,"onActivityDestroyed " + activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log2.debug(TAG,"onActivityResumed " + activity);
                Log2.debug(TAG,"Moving to foreground");
                activityData.setValue(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Log2.debug(TAG,"onActivitySaveInstanceState " + activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

                Log2.debug(TAG,"onActivityStarted " + activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log2.debug(TAG,"onActivityStopped " + activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log2.debug(TAG,"onActivityPaused " + activity);
                // Compared by reference, so a pause from any activity other than the stored one
                // leaves the stored value alone instead of reporting background.
                if (activityData.getValue() != activity)
                    return;

                Log2.debug(TAG,"Moving to background");
                activityData.setValue(null);
            }
        });
        store.registerSignal(store.SYSTEM_ACTIVITY, activityData);
        // Maps non-null to true and null to false; until the mapped value first arrives, the
        // signal's default reads false.
        store.registerSignal(store.SYSTEM_FOREGROUND,transformations.mapOnDispatcher(activityData, (activity -> activity != null)));
    }
}
