/*
 * Dagger factory that builds LocationTracker instances from six injected providers. The
 * constructor and create() only store the providers, so nothing is resolved until get() is called.
 * Each get() call asks every provider for a value once, in constructor order, and hands the values
 * to newInstance, which calls the LocationTracker constructor. get() builds a new tracker every
 * time; any sharing depends on the providers or the component around this factory.
 */
package app.location;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

public final class BroadcastSyncFactory implements Factory<LocationTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<LocalBroadcastManager> managerProvider;

  private final Provider<SignalStore> storeProvider;

  private final Provider<MainThreadDispatcher> configProvider;

  private final Provider<LiveDataTransformations> cacheProvider;

  private final Provider<Scheduler> schedulerProvider;

  /**
   * Only keeps references; no provider is called here, so building the factory has no side effects
   * on the dependencies.
   */
  public BroadcastSyncFactory(Provider<Context> contextProvider,
      Provider<LocalBroadcastManager> managerProvider, Provider<SignalStore> storeProvider,
      Provider<MainThreadDispatcher> configProvider, Provider<LiveDataTransformations> cacheProvider,
      Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.managerProvider = managerProvider;
    this.storeProvider = storeProvider;
    this.configProvider = configProvider;
    this.cacheProvider = cacheProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public LocationTracker get() {
    // The argument order must match the LocationTracker constructor parameters exactly, because
    // several of them could be passed in the wrong slot without anyone noticing.
    return newInstance(contextProvider.get(), managerProvider.get(), storeProvider.get(), configProvider.get(), cacheProvider.get(), schedulerProvider.get());
  }

  public static BroadcastSyncFactory create(Provider<Context> contextProvider,
      Provider<LocalBroadcastManager> managerProvider, Provider<SignalStore> storeProvider,
      Provider<MainThreadDispatcher> configProvider, Provider<LiveDataTransformations> cacheProvider,
      Provider<Scheduler> schedulerProvider) {
    return new BroadcastSyncFactory(contextProvider, managerProvider, storeProvider, configProvider, cacheProvider, schedulerProvider);
  }

  /**
   * Lets callers that already hold resolved dependencies build a tracker without going through
   * providers.
   */
  public static LocationTracker newInstance(Context context, LocalBroadcastManager manager,
      SignalStore store, MainThreadDispatcher config, LiveDataTransformations cache,
      Scheduler scheduler) {
    return new LocationTracker(context, manager, store, config, cache, scheduler);
  }
}
