/*
 * Builds DalmeVikManager objects from four providers. get() resolves the signal store, session
 * settings, test configurator and scheduler at call time and passes them, in that order, to
 * newInstance. create is a static way to build the factory from the same four providers.
 */
package app.dalmevik;

import app.config.TestConfigurator;
import app.di.ParseConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Dagger factory that constructs a new DalmeVikManager on every get() and keeps no instance of
 * its own.
 */
public final class RunnerFactory implements Factory<DalmeVikManager> {
  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<ParseConfigManager> settingsProvider;

  private final Provider<TestConfigurator> configProvider;

  private final Provider<Scheduler> schedulerProvider;

  public RunnerFactory(Provider<SignalStore> signalStoreProvider, Provider<ParseConfigManager> settingsProvider, Provider<TestConfigurator> configProvider, Provider<Scheduler> schedulerProvider) {
    this.signalStoreProvider = signalStoreProvider;
    this.settingsProvider = settingsProvider;
    this.configProvider = configProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public DalmeVikManager get() {
    // Because values are resolved at call time, each manager gets whatever the providers return at
    // that moment, so whether managers share one configurator depends on the configurator
    // provider, not on this factory.
    return newInstance(signalStoreProvider.get(), settingsProvider.get(), configProvider.get(), schedulerProvider.get());
  }

  public static RunnerFactory create(Provider<SignalStore> signalStoreProvider, Provider<ParseConfigManager> settingsProvider, Provider<TestConfigurator> configProvider, Provider<Scheduler> schedulerProvider) {
    return new RunnerFactory(signalStoreProvider, settingsProvider, configProvider, schedulerProvider);
  }

  /**
   * The argument order must match the DalmeVikManager constructor. Change both together.
   */
  public static DalmeVikManager newInstance(SignalStore signalStore, ParseConfigManager settings, TestConfigurator configurator, Scheduler scheduler) {
    return new DalmeVikManager(signalStore, settings, configurator, scheduler);
  }
}
