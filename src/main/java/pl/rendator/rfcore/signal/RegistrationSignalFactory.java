/*
 * Dagger-style factory for RegistrationSignal that keeps one Provider per dependency. get resolves
 * all six on each call and builds a new RegistrationSignal through newInstance. create wraps
 * providers, and newInstance takes resolved values in the constructor's order.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.di.SdkConfig;
import app.livedata.LiveDataTransformations;
import app.reflect.Accessor;
import scoring.ResultGrader;

public final class RegistrationSignalFactory implements Factory<RegistrationSignal> {
  private final Provider<ServiceStateSignal> sourceProvider;

  private final Provider<LiveDataTransformations> mapperProvider;

  private final Provider<Accessor> reflectionProvider;

  private final Provider<SignalStore> storeProvider;

  private final Provider<ResultGrader> matcherProvider;

  /**
   * Supplies the SdkConfig that decides whether CHANNEL_NUMBER is registered.
   */
  private final Provider<SdkConfig> typeProvider;

  public RegistrationSignalFactory(Provider<ServiceStateSignal> sourceProvider,
      Provider<LiveDataTransformations> mapperProvider, Provider<Accessor> reflectionProvider,
      Provider<SignalStore> storeProvider, Provider<ResultGrader> matcherProvider,
      Provider<SdkConfig> typeProvider) {
    this.sourceProvider = sourceProvider;
    this.mapperProvider = mapperProvider;
    this.reflectionProvider = reflectionProvider;
    this.storeProvider = storeProvider;
    this.matcherProvider = matcherProvider;
    this.typeProvider = typeProvider;
  }

  @Override
  public RegistrationSignal get() {
    // Each call resolves every provider again and runs RegistrationSignal's constructor, which
    // registers its signals in the store as a side effect.
    return newInstance(sourceProvider.get(), mapperProvider.get(), reflectionProvider.get(), storeProvider.get(), matcherProvider.get(), typeProvider.get());
  }

  public static RegistrationSignalFactory create(Provider<ServiceStateSignal> sourceProvider,
      Provider<LiveDataTransformations> mapperProvider, Provider<Accessor> reflectionProvider,
      Provider<SignalStore> storeProvider, Provider<ResultGrader> matcherProvider,
      Provider<SdkConfig> typeProvider) {
    return new RegistrationSignalFactory(sourceProvider, mapperProvider, reflectionProvider, storeProvider, matcherProvider, typeProvider);
  }

  /**
   * Argument order must match RegistrationSignal's constructor: service state signal, mapper,
   * reflection accessor, store, matcher, SDK config.
   */
  public static RegistrationSignal newInstance(ServiceStateSignal source,
      LiveDataTransformations mapper, Accessor reflection, SignalStore store,
      ResultGrader matcher, SdkConfig type) {
    return new RegistrationSignal(source, mapper, reflection, store, matcher, type);
  }
}
