/*
 * Dagger-style factory for NetworkTypeSignal. It holds one Provider per constructor dependency,
 * and on each get it pulls one instance from every provider and passes them to the constructor in
 * parameter order. create wraps a set of providers; newInstance builds directly from values
 * already resolved.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.cell.source.CellListSource;
import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import scoring.ResultGrader;
import app.telephony2.TelephonyRepository;

public final class NetworkTypeSignalFactory implements Factory<NetworkTypeSignal> {
  private final Provider<TelephonyRepository> subscriptionProvider;

  private final Provider<SignalStore> storeProvider;

  private final Provider<ResultGrader> matcherProvider;

  private final Provider<CellListSource> cellInfoProvider;

  /**
   * Supplies the MainThreadDispatcher.
   */
  private final Provider<MainThreadDispatcher> observerProvider;

  private final Provider<LiveDataTransformations> mapperProvider;

  public NetworkTypeSignalFactory(Provider<TelephonyRepository> subscriptionProvider,
      Provider<SignalStore> storeProvider, Provider<ResultGrader> matcherProvider,
      Provider<CellListSource> cellInfoProvider, Provider<MainThreadDispatcher> observerProvider,
      Provider<LiveDataTransformations> mapperProvider) {
    this.subscriptionProvider = subscriptionProvider;
    this.storeProvider = storeProvider;
    this.matcherProvider = matcherProvider;
    this.cellInfoProvider = cellInfoProvider;
    this.observerProvider = observerProvider;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public NetworkTypeSignal get() {
    // Each call asks every provider again; whether the instances are shared depends on how the
    // providers are scoped.
    return newInstance(subscriptionProvider.get(), storeProvider.get(), matcherProvider.get(), cellInfoProvider.get(), observerProvider.get(), mapperProvider.get());
  }

  public static NetworkTypeSignalFactory create(Provider<TelephonyRepository> subscriptionProvider,
      Provider<SignalStore> storeProvider, Provider<ResultGrader> matcherProvider,
      Provider<CellListSource> cellInfoProvider, Provider<MainThreadDispatcher> observerProvider,
      Provider<LiveDataTransformations> mapperProvider) {
    return new NetworkTypeSignalFactory(subscriptionProvider, storeProvider, matcherProvider, cellInfoProvider, observerProvider, mapperProvider);
  }

  /**
   * Arguments follow NetworkTypeSignal's constructor order: repository, store, matcher, cell list,
   * dispatcher, mapper.
   */
  public static NetworkTypeSignal newInstance(TelephonyRepository subscriptions, SignalStore store,
      ResultGrader valueMatcher, CellListSource cellInfoSource, MainThreadDispatcher dispatcher,
      LiveDataTransformations mapper) {
    return new NetworkTypeSignal(subscriptions, store, valueMatcher, cellInfoSource, dispatcher, mapper);
  }
}
