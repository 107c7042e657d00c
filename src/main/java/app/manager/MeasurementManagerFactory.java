/*
 * Builds MeasurementManagerImpl instances for dependency injection from five providers. get()
 * pulls one value from each provider when it is called and passes them in constructor order to
 * newInstance, which invokes the injected constructor. create only wraps the providers, and
 * newInstance lets callers skip providers and pass ready objects.
 */
package app.manager;

import app.di.ParseConfigManager;
import app.di.ViewHandlerStack;

import dagger.internal.Factory;

import javax.inject.Provider;

import overlay.OverlayFactory;

import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.rfcore.signal.SignalMonitor;

public final class MeasurementManagerFactory implements Factory<MeasurementManagerImpl> {
  /**
   * Each provider field matches one constructor parameter of MeasurementManagerImpl and is stored
   * without being resolved until get() runs.
   */
  private final Provider<GsmServiceManager> serviceProvider;

  private final Provider<ParseConfigManager> settingsProvider;

  private final Provider<ViewHandlerStack> viewRegistryProvider;

  private final Provider<OverlayFactory> screenKeysProvider;

  private final Provider<SignalMonitor> signalStoreProvider;

  public MeasurementManagerFactory(Provider<GsmServiceManager> serviceProvider,
      Provider<ParseConfigManager> settingsProvider,
      Provider<ViewHandlerStack> viewRegistryProvider,
      Provider<OverlayFactory> screenKeysProvider, Provider<SignalMonitor> signalStoreProvider) {
    this.serviceProvider = serviceProvider;
    this.settingsProvider = settingsProvider;
    this.viewRegistryProvider = viewRegistryProvider;
    this.screenKeysProvider = screenKeysProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public MeasurementManagerImpl get() {
    // Every call asks all five providers again and constructs a new manager, because this factory
    // keeps no cached instance of its own.
    return newInstance(serviceProvider.get(), settingsProvider.get(), viewRegistryProvider.get(), screenKeysProvider.get(), signalStoreProvider.get());
  }

  public static MeasurementManagerFactory create(Provider<GsmServiceManager> serviceProvider,
      Provider<ParseConfigManager> settingsProvider,
      Provider<ViewHandlerStack> viewRegistryProvider,
      Provider<OverlayFactory> screenKeysProvider, Provider<SignalMonitor> signalStoreProvider) {
    return new MeasurementManagerFactory(serviceProvider, settingsProvider, viewRegistryProvider, screenKeysProvider, signalStoreProvider);
  }

  /**
   * Plain construction with no provider lookups, so the argument order must match the
   * MeasurementManagerImpl constructor.
   */
  public static MeasurementManagerImpl newInstance(GsmServiceManager service,
      ParseConfigManager settings, ViewHandlerStack viewRegistry, OverlayFactory screenKeys,
      SignalMonitor signalStore) {
    return new MeasurementManagerImpl(service, settings, viewRegistry, screenKeys, signalStore);
  }
}
