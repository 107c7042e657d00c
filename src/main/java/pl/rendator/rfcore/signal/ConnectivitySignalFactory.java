/*
 * Dagger factory: get() reads both providers at call time and constructs a new ConnectivitySignal,
 * whose constructor attaches fresh LiveData to the store's signals; create only wraps the
 * providers, and newInstance builds directly from given values.
 */
package pl.rendator.rfcore.signal;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivitySignalFactory implements Factory<ConnectivitySignal> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalStore> storeProvider;

  public ConnectivitySignalFactory(Provider<Context> contextProvider,
      Provider<SignalStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public ConnectivitySignal get() {
    return newInstance(contextProvider.get(), storeProvider.get());
  }

  public static ConnectivitySignalFactory create(Provider<Context> contextProvider,
      Provider<SignalStore> storeProvider) {
    return new ConnectivitySignalFactory(contextProvider, storeProvider);
  }

  public static ConnectivitySignal newInstance(Context context, SignalStore store) {
    return new ConnectivitySignal(context, store);
  }
}
