/*
 * Builds IndoorManager for dependency injection by pulling one instance from each of the seven
 * providers and passing them to the constructor. get() does this on every call, so each call
 * yields a new manager. create only wraps the providers, and newInstance builds from ready
 * instances without any provider.
 */
package app.measurement;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.config.TestConfigurator;
import app.di.ParseConfigManager;
import app.livedata.MainThreadDispatcher;
import app.parse.UserSessionManager;
import scoring.ResultGrader;
import testmanager.TestManager;

import pl.rendator.rfcore.signal.SignalStore;

public final class IndoorManagerFactory implements Factory<IndoorManager> {
  private final Provider<TestConfigurator> parseFactoryProvider;

  private final Provider<UserSessionManager> parseServiceProvider;

  private final Provider<TestManager> testRunnerProvider;

  /**
   * This provider and the next supply the MainThreadDispatcher and ResultGrader despite their
   * names. They must stay fourth and fifth in the constructor call, matching IndoorManager's
   * parameter order.
   */
  private final Provider<MainThreadDispatcher> cellRegistryProvider;

  private final Provider<ResultGrader> locationProviderProvider;

  private final Provider<ParseConfigManager> configProviderProvider;

  private final Provider<SignalStore> signalStoreProvider;

  public IndoorManagerFactory(Provider<TestConfigurator> parseFactoryProvider,
      Provider<UserSessionManager> parseServiceProvider,
      Provider<TestManager> testRunnerProvider, Provider<MainThreadDispatcher> cellRegistryProvider,
      Provider<ResultGrader> locationProviderProvider,
      Provider<ParseConfigManager> configProviderProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.parseFactoryProvider = parseFactoryProvider;
    this.parseServiceProvider = parseServiceProvider;
    this.testRunnerProvider = testRunnerProvider;
    this.cellRegistryProvider = cellRegistryProvider;
    this.locationProviderProvider = locationProviderProvider;
    this.configProviderProvider = configProviderProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  @Override
  public IndoorManager get() {
    // Each provider is queried at this moment rather than when the factory is created, so every
    // manager gets whatever instances the providers return now.
    return newInstance(parseFactoryProvider.get(), parseServiceProvider.get(), testRunnerProvider.get(), cellRegistryProvider.get(), locationProviderProvider.get(), configProviderProvider.get(), signalStoreProvider.get());
  }

  public static IndoorManagerFactory create(Provider<TestConfigurator> parseFactoryProvider,
      Provider<UserSessionManager> parseServiceProvider,
      Provider<TestManager> testRunnerProvider, Provider<MainThreadDispatcher> cellRegistryProvider,
      Provider<ResultGrader> locationProviderProvider,
      Provider<ParseConfigManager> configProviderProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new IndoorManagerFactory(parseFactoryProvider, parseServiceProvider, testRunnerProvider, cellRegistryProvider, locationProviderProvider, configProviderProvider, signalStoreProvider);
  }

  /**
   * Passes the arguments straight to the constructor in the same order. Here too the parameters
   * named cellRegistry and locationProvider are the dispatcher and the result grader.
   */
  public static IndoorManager newInstance(TestConfigurator parseFactory,
      UserSessionManager parseService, TestManager testRunner, MainThreadDispatcher cellRegistry,
      ResultGrader locationProvider, ParseConfigManager configProvider,
      SignalStore signalStore) {
    return new IndoorManager(parseFactory, parseService, testRunner, cellRegistry, locationProvider, configProvider, signalStore);
  }
}
