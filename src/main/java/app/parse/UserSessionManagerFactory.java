/*
 * Dagger factory for UserSessionManager. Each get() call resolves Context and SignalStore from
 * their providers and builds a new manager through newInstance. Building one initializes Parse and
 * registers a LiveData with the SignalStore, so every extra instance repeats those steps; keeping
 * the manager shared depends on the component caching the result.
 */
package app.parse;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;

public final class UserSessionManagerFactory implements Factory<UserSessionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalStore> storeProvider;

  public UserSessionManagerFactory(Provider<Context> contextProvider,
      Provider<SignalStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public UserSessionManager get() {
    // Providers are resolved at call time rather than when the factory is created.
    return newInstance(contextProvider.get(), storeProvider.get());
  }

  public static UserSessionManagerFactory create(Provider<Context> contextProvider,
      Provider<SignalStore> storeProvider) {
    return new UserSessionManagerFactory(contextProvider, storeProvider);
  }

  public static UserSessionManager newInstance(Context context, SignalStore store) {
    return new UserSessionManager(context, store);
  }
}
