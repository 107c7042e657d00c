/*
 * Dagger factory that builds SubscriptionSlotTracker from eight providers, one per constructor
 * argument. create only stores the providers. get resolves all of them at call time and passes the
 * values to newInstance in constructor order. newInstance reaches the package-private constructor
 * because it shares the package. The factory holds no tracker, so every get call constructs a new
 * one. That construction reads the slot id once and registers a permission observer.
 */
package app.slot;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.reflect.Accessor;

import android.content.Context;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

public final class SubscriptionSlotTrackerFactory implements Factory<SubscriptionSlotTracker> {
    private final Provider<Context> context;

    private final Provider<LocalBroadcastManager> broadcastManager;

    private final Provider<SubscriptionManager> subscriptionManager;

    private final Provider<Accessor> accessor;

    private final Provider<MainThreadDispatcher> settingsStore;

    private final Provider<Scheduler> scheduler;

    private final Provider<LiveDataTransformations> transformations;

    /**
     * Supplies the store whose minimal-permission LiveData the tracker observes for its whole
     * life.
     */
    private final Provider<SignalStore> store;

    public SubscriptionSlotTrackerFactory(Provider<Context> context,
                                          Provider<LocalBroadcastManager> broadcastManager, Provider<SubscriptionManager> subscriptionManager, Provider<Accessor> accessor, Provider<MainThreadDispatcher> settingsStore, Provider<Scheduler> scheduler, Provider<LiveDataTransformations> transformations, Provider<SignalStore> store) {
        this.context = context;
        this.broadcastManager = broadcastManager;
        this.subscriptionManager = subscriptionManager;
        this.accessor = accessor;
        this.settingsStore = settingsStore;
        this.scheduler = scheduler;
        this.transformations = transformations;
        this.store = store;
    }

    @Override
    public SubscriptionSlotTracker get() {
        // Providers are asked in argument order. If any of them throws, no tracker is constructed
        // and no observer is registered.
        return newInstance(context.get(), broadcastManager.get(), subscriptionManager.get(), accessor.get(), settingsStore.get(), scheduler.get(), transformations.get(), store.get());
    }

    public static SubscriptionSlotTrackerFactory create(Provider<Context> context,
                                                      Provider<LocalBroadcastManager> broadcastManager, Provider<SubscriptionManager> subscriptionManager, Provider<Accessor> accessor, Provider<MainThreadDispatcher> settingsStore, Provider<Scheduler> scheduler, Provider<LiveDataTransformations> transformations, Provider<SignalStore> store) {
        return new SubscriptionSlotTrackerFactory(context, broadcastManager, subscriptionManager, accessor, settingsStore, scheduler, transformations, store);
    }

    public static SubscriptionSlotTracker newInstance(Context context,
                                                      LocalBroadcastManager broadcastManager, SubscriptionManager subscriptionManager, Accessor accessor, MainThreadDispatcher settingsStore, Scheduler scheduler, LiveDataTransformations transformations, SignalStore store) {
        // Constructing the tracker resolves the initial slot id at once, so the subscription
        // manager and accessor must be usable by this point.
        return new SubscriptionSlotTracker(context, broadcastManager, subscriptionManager, accessor, settingsStore, scheduler, transformations, store);
    }
}
