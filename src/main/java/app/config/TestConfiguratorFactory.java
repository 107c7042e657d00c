/*
 * Creates TestConfigurator objects for dependency injection. get() asks each of the three
 * providers for a value at call time and passes them to newInstance, which calls the constructor,
 * so every get() builds a new configurator. create and newInstance are static entry points that
 * need no factory instance.
 */
package app.config;

import app.di.ParseConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;

public final class TestConfiguratorFactory implements Factory<TestConfigurator> {
  private final Provider<ParseConfigManager> settingsProvider;

  private final Provider<SignalMonitor> signalsProvider;

  private final Provider<SignalStore> storeProvider;

  public TestConfiguratorFactory(Provider<ParseConfigManager> settingsProvider, Provider<SignalMonitor> signalsProvider, Provider<SignalStore> storeProvider) {
    this.settingsProvider = settingsProvider;
    this.signalsProvider = signalsProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public TestConfigurator get() {
    // The provider order here must match the constructor's parameters: settings, signal monitor,
    // signal store.
    return newInstance(settingsProvider.get(), signalsProvider.get(), storeProvider.get());
  }

  public static TestConfiguratorFactory create(Provider<ParseConfigManager> settingsProvider, Provider<SignalMonitor> signalsProvider, Provider<SignalStore> storeProvider) {
    return new TestConfiguratorFactory(settingsProvider, signalsProvider, storeProvider);
  }

  public static TestConfigurator newInstance(ParseConfigManager settings, SignalMonitor signals, SignalStore signalStore) {
    return new TestConfigurator(settings, signals, signalStore);
  }
}
