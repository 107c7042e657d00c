/*
 * Tracks the subscription id used for mobile data and publishes it as LiveData. It re-reads the id
 * every 3000 ms while active, but only if minimal permission is granted. ActivationCounter's hooks
 * start and stop the poll. A permission observer does the same when permission flips while the
 * tracker is active. Each refresh stores a new id only if it differs from the current one and then
 * sends a local broadcast. Subclasses change how the id is resolved or extend onPoll and
 * onLastSourceRemoved.
 */
package app.slot;

import app.livedata.ActivationAwareLiveData;
import app.livedata.ActivationCounter;
import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import app.reflect.Accessor;
import app.reflect.ReflectionUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class SubscriptionSlotTracker extends ActivationCounter implements SlotSource {
    private static final String TAG = "SubscriptionSlotTracker";

    protected final SubscriptionManager subscriptionManager;
    protected final Scheduler scheduler;
    private final MainThreadDispatcher settingsStore;
    private final ActivationAwareLiveData<Integer> slotLiveData;
    private final Method defaultSubIdMethod;
    /**
     * Reschedules itself after each refresh, so one run keeps the cycle going until
     * onLastSourceRemoved takes it off the scheduler.
     */
    private final Runnable pollRunnable = () -> {
        refreshSlot();
        schedulePoll();
    };

    private final LiveData<Boolean> minimalPermissionState;
    private final LocalBroadcastManager broadcastManager;

    @Inject
    SubscriptionSlotTracker(Context context, LocalBroadcastManager broadcastManager, SubscriptionManager subscriptionManager,
                            Accessor accessor,
                            MainThreadDispatcher settingsStore,
                            @Named("MAIN") Scheduler scheduler,
                            LiveDataTransformations transformations,
                            SignalStore signalStore) {
        this.broadcastManager = broadcastManager;
        this.subscriptionManager = subscriptionManager;
        this.settingsStore = settingsStore;
        this.scheduler = scheduler;

        // If no method is found and this stays null, resolveSlotId goes straight to the active
        // subscription list.
        defaultSubIdMethod = accessor.findMethod(SubscriptionManager.class, "getDefaultDataSubId", new Class[0]);

        // This must run after the fields above are set, because resolveSlotId reads
        // subscriptionManager and defaultSubIdMethod. Any subclass override also runs here, before
        // that subclass's own constructor body.
        int slotId = resolveSlotId();
        slotLiveData = new ActivationAwareLiveData<>(this, slotId);

        minimalPermissionState = signalStore.PERMISSION_MINIMAL.getValue();
        // distinctUntilChanged drops repeated values, so only real permission changes reach this
        // observer. Changes that arrive while the tracker is inactive are ignored.
        settingsStore.observeForever(transformations.distinctUntilChanged(minimalPermissionState), state -> {
            if (!isActive()) return;
            if (Boolean.TRUE.equals(state)) {
                onFirstSource();
            } else {
                onLastSourceRemoved();
            }
        });
    }


    private int readSubscriptionId() {
        int subscriptionID = -1;
        try {
            @SuppressLint("MissingPermission") List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            // A null or empty list leaves -1. Otherwise the first entry's id is used, in whatever
            // order the platform returns the list.
            if (subInfoList != null && subInfoList.size() > 0) {
                SubscriptionInfo subInfo = subInfoList.get(0);
                subscriptionID = subInfo.getSubscriptionId();
            }
        } catch (SecurityException e) {
            // ignore
        }
        return subscriptionID;
    }


    private void broadcastSlotChanged() {
        Intent intent = new Intent("pl.rendator.sdk.subscription.CHANGED");
        broadcastManager.sendBroadcast(intent);
    }


    private void schedulePoll() {
        scheduler.postDelayed(3000L, pollRunnable);
    }

    @Override
    protected final void onFirstSource() {
        // Without minimal permission nothing is scheduled. The permission observer calls this
        // again once permission turns true.
        if (Boolean.TRUE.equals(minimalPermissionState.getValue())) {
            onPoll();
        }
    }

    @Override
    protected void onLastSourceRemoved() {
        scheduler.remove(pollRunnable);
    }

    protected void onPoll() {
        schedulePoll();
    }

    protected int resolveSlotId() {
        // Resolution order is the reflective default data id, then the first active subscription,
        // then -1. Example: if the hidden method returns INVALID_SUBSCRIPTION_ID, the list is read
        // instead.
        if (subscriptionManager == null) return -1;
        if (defaultSubIdMethod != null) {
            Integer value = ReflectionUtils.invokeIntMethod(defaultSubIdMethod, subscriptionManager);
            if (value != null && value != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return value;
            }
        }
        return readSubscriptionId();
    }

    protected void refreshSlot() {
        int slotId = resolveSlotId();
        Integer oldValue = slotLiveData.getValue();
        // Comparing the Integer with an int unboxes it, so this is a numeric comparison. Example:
        // with 1 stored and 2 resolved, 2 is stored and a broadcast is sent; resolving 1 again
        // then changes nothing.
        if (oldValue == null || oldValue != slotId) {
            Log2.debug(TAG, "Slot changed to " + slotId);
            settingsStore.setValue(slotLiveData, slotId);
            broadcastSlotChanged();
        }
    }

    @Override
    public LiveData<Integer> getSlot() {
        return slotLiveData;
    }
}
