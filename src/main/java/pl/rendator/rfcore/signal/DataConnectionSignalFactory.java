/*
 * Dagger factory that builds a DataConnectionSignal from three providers, calling each provider
 * once per get(). Each call constructs a new instance, so any sharing of a single instance has to
 * come from whatever holds this factory.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;

public final class DataConnectionSignalFactory
        implements Factory<DataConnectionSignal> {
  private final Provider<SignalStore> storeProvider;

  private final Provider<TelephonyRepository> sourceProvider;

  private final Provider<MainThreadDispatcher> registryProvider;

  public DataConnectionSignalFactory(Provider<SignalStore> storeProvider, Provider<TelephonyRepository> sourceProvider, Provider<MainThreadDispatcher> registryProvider) {
    this.storeProvider = storeProvider;
    this.sourceProvider = sourceProvider;
    this.registryProvider = registryProvider;
  }

  @Override
  public DataConnectionSignal get() {
    // Arguments follow the constructor's order of store, source, registry, which differs from the
    // superclass's order of source, store, registry.
    return new DataConnectionSignal(storeProvider.get(), sourceProvider.get(), registryProvider.get());
  }

  public static DataConnectionSignalFactory create(Provider<SignalStore> storeProvider, Provider<TelephonyRepository> sourceProvider, Provider<MainThreadDispatcher> registryProvider) {
    return new DataConnectionSignalFactory(storeProvider, sourceProvider, registryProvider);
  }

  /**
   * Builds directly from the given values, bypassing the providers.
   */
  public static DataConnectionSignal newDataConnectionSignal(SignalStore store, TelephonyRepository source, MainThreadDispatcher registry) {
    return new DataConnectionSignal(store, source, registry);
  }
}
