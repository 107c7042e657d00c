/*
 * Picks the subscription id that currently carries mobile data, and otherwise behaves exactly like
 * ListeningSlotTracker, with the same listener and polling. Only the way the id is resolved
 * changes. Resolution falls through a chain: the active data subscription, then the default data
 * subscription, then the base tracker's reflective lookup and its first active subscription, and
 * finally -1.
 */
package app.slot;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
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
public class ActiveDataSlotTracker extends ListeningSlotTracker {
    @Inject
    ActiveDataSlotTracker(Context context, LocalBroadcastManager broadcastManager, SubscriptionManager subscriptionManager,
                          Accessor accessor,
                          MainThreadDispatcher settingsStore,
                          @Named("MAIN") Scheduler scheduler,
                          LiveDataTransformations transformations, SignalStore signalStore) {
        super(context, broadcastManager, subscriptionManager, accessor, settingsStore, scheduler, transformations, signalStore);
    }

    @Override
    protected int resolveSlotId() {
        // This also runs from the base constructor, before this subclass's constructor body. It
        // reads no instance state, so nothing here depends on construction having finished.
        int slotId = SubscriptionManager.getActiveDataSubscriptionId();
        if (slotId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return slotId;
        }
        // Example: with no active data subscription the call above returns
        // INVALID_SUBSCRIPTION_ID, so resolution continues with ListeningSlotTracker's
        // default-data lookup.
        return super.resolveSlotId();
    }
}
