/*
 * Dagger-style factory for ServiceStateSignal that holds four providers. get resolves them all and
 * builds a new instance through newInstance; create and newInstance offer the same construction
 * from providers or from resolved values.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;

public final class ServiceStateSignalFactory implements Factory<ServiceStateSignal> {
  private final Provider<TelephonyRepository> subscriptionProvider;

  /**
   * Supplies the MainThreadDispatcher.
   */
  private final Provider<MainThreadDispatcher> observerProvider;

  private final Provider<LiveDataTransformations> mapperProvider;

  private final Provider<SignalStore> storeProvider;

  public ServiceStateSignalFactory(Provider<TelephonyRepository> subscriptionProvider,
      Provider<MainThreadDispatcher> observerProvider,
      Provider<LiveDataTransformations> mapperProvider, Provider<SignalStore> storeProvider) {
    this.subscriptionProvider = subscriptionProvider;
    this.observerProvider = observerProvider;
    this.mapperProvider = mapperProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public ServiceStateSignal get() {
    // Providers are resolved on every call, and each call builds a new ServiceStateSignal with its
    // own switchMap chain.
    return newInstance(subscriptionProvider.get(), observerProvider.get(), mapperProvider.get(), storeProvider.get());
  }

  public static ServiceStateSignalFactory create(Provider<TelephonyRepository> subscriptionProvider,
      Provider<MainThreadDispatcher> observerProvider,
      Provider<LiveDataTransformations> mapperProvider, Provider<SignalStore> storeProvider) {
    return new ServiceStateSignalFactory(subscriptionProvider, observerProvider, mapperProvider, storeProvider);
  }

  /**
   * Parameters follow ServiceStateSignal's constructor: repository, dispatcher, mapper, store.
   */
  public static ServiceStateSignal newInstance(TelephonyRepository subscriptionRepository,
      MainThreadDispatcher dispatcher, LiveDataTransformations mapper, SignalStore store) {
    return new ServiceStateSignal(subscriptionRepository, dispatcher, mapper, store);
  }
}
