/*
 * Extends the polling tracker with a subscriptions-changed listener, so the slot is refreshed when
 * subscriptions change and not only on the 3000 ms timer. When resolving the id, it prefers the
 * default data subscription. The listener is attached each time onPoll runs and detached when the
 * last source goes away. Both of these steps are synchronized and log their failures instead of
 * throwing them.
 */
package app.slot;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import app.reflect.Accessor;

import android.content.Context;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class ListeningSlotTracker extends SubscriptionSlotTracker {
    public static final String TAG = "f";
    /**
     * Holds the registered listener, or null when none is registered. The same object is needed
     * later to unregister it.
     */
    private SubscriptionManager.OnSubscriptionsChangedListener subscriptionsListener;

    @Inject
    ListeningSlotTracker(Context context, LocalBroadcastManager broadcastManager, SubscriptionManager subscriptionManager,
                         Accessor accessor,
                         MainThreadDispatcher settingsStore,
                         @Named("MAIN") Scheduler scheduler,
                         LiveDataTransformations transformations, SignalStore signalStore) {
        super(context, broadcastManager, subscriptionManager, accessor, settingsStore, scheduler, transformations, signalStore);
    }

    private synchronized void addListener() {
        try {
            subscriptionsListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
                @Override
                public void onSubscriptionsChanged() {
                    refreshSlot();
                }
            };
            subscriptionManager.addOnSubscriptionsChangedListener(subscriptionsListener);
        } catch (Exception e) {
            Log2.info(TAG, "Error while adding subscriptions changed listener", e);
        }
    }

    private synchronized void removeListener() {
        // Returning early on null makes removal harmless to call repeatedly. The field is cleared
        // only after a removal that succeeds.
        if (subscriptionsListener == null) return;
        try {
            subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionsListener);
            subscriptionsListener = null;
        } catch (Exception e) {
            Log2.info(TAG, "Error while removing subscriptions changed listener", e);
        }
    }

    @Override
    protected void onLastSourceRemoved() {
        removeListener();
        super.onLastSourceRemoved();
    }

    @Override
    protected synchronized void onPoll() {
        super.onPoll();
        // re-attach the subscriptions listener
        removeListener();
        // Removing first keeps at most one registered listener. addListener overwrites the field,
        // so an older listener would otherwise become impossible to unregister.
        addListener();
    }

    @Override
    protected int resolveSlotId() {
        // Example: if this reports INVALID_SUBSCRIPTION_ID, resolution continues with the base
        // class's reflective lookup and then the first active subscription.
        int slotId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (slotId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return slotId;
        }
        return super.resolveSlotId();
    }
}
