/*
 * Dagger factory that builds a SignalStore from an Accessor: get() asks the provider for the
 * Accessor on each call and passes it to newInstance, which constructs a new store every time it
 * runs.
 */
package pl.rendator.rfcore.signal;

import app.reflect.Accessor;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignalStoreFactory implements Factory<SignalStore> {
  private final Provider<Accessor> configProvider;

  public SignalStoreFactory(Provider<Accessor> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SignalStore get() {
    return newInstance(configProvider.get());
  }

  public static SignalStoreFactory create(Provider<Accessor> configProvider) {
    return new SignalStoreFactory(configProvider);
  }

  public static SignalStore newInstance(Accessor config) {
    return new SignalStore(config);
  }
}
