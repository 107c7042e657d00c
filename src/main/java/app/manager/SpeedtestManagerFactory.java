/*
 * Builds SpeedtestManagerImpl instances for dependency injection from seven providers. get()
 * resolves every provider when it is called and passes the values to newInstance in constructor
 * order. create just wraps the providers, while newInstance takes ready objects and calls the
 * injected constructor directly.
 */
package app.manager;

import app.config.TestConfigurator;
import app.di.ViewHandlerStack;
import app.di4.TestTypeMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

import overlay.OverlayFactory;

import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.service.GsmServiceManager;

import testmanager.TestManager;

public final class SpeedtestManagerFactory implements Factory<SpeedtestManagerImpl> {
  /**
   * There is one provider per SpeedtestManagerImpl constructor parameter, each held unresolved
   * until get() is called.
   */
  private final Provider<GsmServiceManager> serviceProvider;

  private final Provider<ViewHandlerStack> viewRegistryProvider;

  private final Provider<OverlayFactory> screenKeysProvider;

  private final Provider<TestScheduler> schedulerProvider;

  private final Provider<TestManager> testControllerProvider;

  private final Provider<TestConfigurator> testFactoryProvider;

  private final Provider<TestTypeMapper> typeConverterProvider;

  public SpeedtestManagerFactory(Provider<GsmServiceManager> serviceProvider,
      Provider<ViewHandlerStack> viewRegistryProvider,
      Provider<OverlayFactory> screenKeysProvider, Provider<TestScheduler> schedulerProvider,
      Provider<TestManager> testControllerProvider,
      Provider<TestConfigurator> testFactoryProvider,
      Provider<TestTypeMapper> typeConverterProvider) {
    this.serviceProvider = serviceProvider;
    this.viewRegistryProvider = viewRegistryProvider;
    this.screenKeysProvider = screenKeysProvider;
    this.schedulerProvider = schedulerProvider;
    this.testControllerProvider = testControllerProvider;
    this.testFactoryProvider = testFactoryProvider;
    this.typeConverterProvider = typeConverterProvider;
  }

  @Override
  public SpeedtestManagerImpl get() {
    // Each call asks all seven providers again and builds a fresh manager, which includes a fresh
    // TestSchedule.Builder inside it; no instance is cached here.
    return newInstance(serviceProvider.get(), viewRegistryProvider.get(), screenKeysProvider.get(), schedulerProvider.get(), testControllerProvider.get(), testFactoryProvider.get(), typeConverterProvider.get());
  }

  /**
   * This static entry point is equivalent to the constructor, so provider order must stay aligned
   * with both the constructor and get().
   */
  public static SpeedtestManagerFactory create(Provider<GsmServiceManager> serviceProvider,
      Provider<ViewHandlerStack> viewRegistryProvider,
      Provider<OverlayFactory> screenKeysProvider, Provider<TestScheduler> schedulerProvider,
      Provider<TestManager> testControllerProvider,
      Provider<TestConfigurator> testFactoryProvider,
      Provider<TestTypeMapper> typeConverterProvider) {
    return new SpeedtestManagerFactory(serviceProvider, viewRegistryProvider, screenKeysProvider, schedulerProvider, testControllerProvider, testFactoryProvider, typeConverterProvider);
  }

  /**
   * Argument order mirrors the SpeedtestManagerImpl constructor, and no providers are consulted.
   */
  public static SpeedtestManagerImpl newInstance(GsmServiceManager service,
      ViewHandlerStack viewRegistry, OverlayFactory screenKeys, TestScheduler scheduler,
      TestManager testController, TestConfigurator testFactory, TestTypeMapper typeConverter) {
    return new SpeedtestManagerImpl(service, viewRegistry, screenKeys, scheduler, testController, testFactory, typeConverter);
  }
}
