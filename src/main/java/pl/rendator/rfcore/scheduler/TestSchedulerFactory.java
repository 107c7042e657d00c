/*
 * Dagger factory that assembles a TestScheduler from eight injected dependencies. get() resolves
 * every provider on each call, in constructor order, and passes the results to the static provide.
 * A new TestScheduler is therefore built every time, and nothing is cached here. create and the
 * constructor only store the providers. provide can be called directly when the dependencies are
 * already resolved.
 */
package pl.rendator.rfcore.scheduler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.config.TestConfigurator;
import app.livedata.MainThreadDispatcher;
import app.location.LocationTracker;
import pl.rendator.rfcore.signal.SignalStore;
import testmanager.TestManager;

public final class TestSchedulerFactory implements Factory<TestScheduler> {
  private final Provider<TestManager> schedulerProvider;

  private final Provider<LocalBroadcastManager> broadcastManagerProvider;

  private final Provider<LocationTracker> timerProvider;

  private final Provider<Scheduler> fallbackProvider;

  private final Provider<TestConfigurator> eventBusProvider;

  private final Provider<MainThreadDispatcher> busProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<ScheduleStore> settingsProvider;

  /**
   * Providers are only stored here; none is resolved until get() is called.
   */
  public TestSchedulerFactory(Provider<TestManager> schedulerProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<LocationTracker> timerProvider, Provider<Scheduler> fallbackProvider,
      Provider<TestConfigurator> eventBusProvider, Provider<MainThreadDispatcher> busProvider,
      Provider<SignalStore> signalStoreProvider, Provider<ScheduleStore> settingsProvider) {
    this.schedulerProvider = schedulerProvider;
    this.broadcastManagerProvider = broadcastManagerProvider;
    this.timerProvider = timerProvider;
    this.fallbackProvider = fallbackProvider;
    this.eventBusProvider = eventBusProvider;
    this.busProvider = busProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public TestScheduler get() {
    // All eight providers are resolved before construction, so an exception from any one of them
    // aborts the whole build.
    return provide(schedulerProvider.get(), broadcastManagerProvider.get(), timerProvider.get(), fallbackProvider.get(), eventBusProvider.get(), busProvider.get(), signalStoreProvider.get(), settingsProvider.get());
  }

  public static TestSchedulerFactory create(Provider<TestManager> schedulerProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<LocationTracker> timerProvider, Provider<Scheduler> fallbackProvider,
      Provider<TestConfigurator> eventBusProvider, Provider<MainThreadDispatcher> busProvider,
      Provider<SignalStore> signalStoreProvider, Provider<ScheduleStore> settingsProvider) {
    return new TestSchedulerFactory(schedulerProvider, broadcastManagerProvider, timerProvider, fallbackProvider, eventBusProvider, busProvider, signalStoreProvider, settingsProvider);
  }

  /**
   * Each argument goes to the TestScheduler constructor in the same position, so this order must
   * track that constructor's parameter list.
   */
  public static TestScheduler provide(TestManager scheduler,
      LocalBroadcastManager broadcastManager, LocationTracker timer, Scheduler fallback,
      TestConfigurator eventBus, MainThreadDispatcher bus, SignalStore signalStore,
      ScheduleStore settings) {
    return new TestScheduler(scheduler, broadcastManager, timer, fallback, eventBus, bus, signalStore, settings);
  }
}
