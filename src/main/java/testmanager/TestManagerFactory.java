/*
 * Injection factory for TestManager: it holds one provider per constructor dependency and, on each
 * get(), asks every provider for a value and passes them to the TestManager constructor. create
 * builds the factory from the providers, and newInstance calls the constructor directly with ready
 * values.
 */
package testmanager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.di.ParseConfigManager;
import app.di3.MeasurementExporter;
import app.livedata.MainThreadDispatcher;
import app.location.LocationTracker;
import app.parse.UserSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;

public final class TestManagerFactory implements Factory<TestManager> {
  private final Provider<ParseConfigManager> dataSourceProvider;

  private final Provider<LocalBroadcastManager> broadcastManagerProvider;

  private final Provider<LocationTracker> locationProviderProvider;

  private final Provider<MainThreadDispatcher> liveDataBusProvider;

  private final Provider<SignalMonitor> signalMonitorProvider;

  private final Provider<MeasurementExporter> zipBuilderProvider;

  /**
   * Supplies the UserSessionManager passed to the constructor's sessionManager parameter.
   */
  private final Provider<UserSessionManager> schedulerProvider;

  private final Provider<SignalStore> signalStoreProvider;

  public TestManagerFactory(
      Provider<ParseConfigManager> dataSourceProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<LocationTracker> locationProviderProvider,
      Provider<MainThreadDispatcher> liveDataBusProvider,
      Provider<SignalMonitor> signalMonitorProvider,
      Provider<MeasurementExporter> zipBuilderProvider,
      Provider<UserSessionManager> schedulerProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.broadcastManagerProvider = broadcastManagerProvider;
    this.locationProviderProvider = locationProviderProvider;
    this.liveDataBusProvider = liveDataBusProvider;
    this.signalMonitorProvider = signalMonitorProvider;
    this.zipBuilderProvider = zipBuilderProvider;
    this.schedulerProvider = schedulerProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  /**
   * Does not cache: each call builds a new TestManager, so any single-instance sharing must come
   * from whatever holds this factory.
   */
  @Override
  public TestManager get() {
    return newInstance(dataSourceProvider.get(), broadcastManagerProvider.get(), locationProviderProvider.get(), liveDataBusProvider.get(), signalMonitorProvider.get(), zipBuilderProvider.get(), schedulerProvider.get(), signalStoreProvider.get());
  }

  public static TestManagerFactory create(Provider<ParseConfigManager> dataSourceProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<LocationTracker> locationProviderProvider,
      Provider<MainThreadDispatcher> liveDataBusProvider,
      Provider<SignalMonitor> signalMonitorProvider,
      Provider<MeasurementExporter> zipBuilderProvider,
      Provider<UserSessionManager> schedulerProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new TestManagerFactory(dataSourceProvider, broadcastManagerProvider, locationProviderProvider, liveDataBusProvider, signalMonitorProvider, zipBuilderProvider, schedulerProvider, signalStoreProvider);
  }

  /**
   * Passes arguments in the constructor's own order, with broadcastManager second and
   * locationProvider third, which matches the order the providers are fetched in get().
   */
  public static TestManager newInstance(ParseConfigManager dataSource,
      LocalBroadcastManager broadcastManager, LocationTracker locationProvider,
      MainThreadDispatcher liveDataBus, SignalMonitor signalMonitor,
      MeasurementExporter zipBuilder, UserSessionManager scheduler, SignalStore signalStore) {
    return new TestManager(dataSource, broadcastManager, locationProvider, liveDataBus, signalMonitor, zipBuilder, scheduler, signalStore);
  }
}
