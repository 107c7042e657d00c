/*
 * Dagger factory that builds a BatterySignalProvider from the Application and the SignalStore.
 * get() asks both providers again on each call and hands the values to newInstance, which
 * constructs a new provider every time. Nothing here caches the result.
 */
package app.battery.signal;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;

public final class ApplicationSignalFactory implements Factory<BatterySignalProvider> {
  private final Provider<Application> applicationProvider;

  private final Provider<SignalStore> signalStoreProvider;

  public ApplicationSignalFactory(Provider<Application> applicationProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.applicationProvider = applicationProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public BatterySignalProvider get() {
    return newInstance(applicationProvider.get(), signalStoreProvider.get());
  }

  public static ApplicationSignalFactory create(Provider<Application> applicationProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new ApplicationSignalFactory(applicationProvider, signalStoreProvider);
  }

  /**
   * Builds the provider directly when the Application and SignalStore are already at hand, without
   * going through the providers.
   */
  public static BatterySignalProvider newInstance(Application application,
      SignalStore signalStore) {
    return new BatterySignalProvider(application, signalStore);
  }
}
