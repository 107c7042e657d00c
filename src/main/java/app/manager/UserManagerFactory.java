/*
 * Builds UserManagerImpl for dependency injection: get() resolves the session-manager and
 * signal-store providers when it is called and hands them to newInstance, which calls the injected
 * constructor, while create only wraps the two providers.
 */
package app.manager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.parse.UserSessionManager;

import pl.rendator.rfcore.signal.SignalStore;

public final class UserManagerFactory implements Factory<UserManagerImpl> {
  private final Provider<UserSessionManager> userServiceProvider;

  private final Provider<SignalStore> storeProvider;

  public UserManagerFactory(Provider<UserSessionManager> userServiceProvider,
      Provider<SignalStore> storeProvider) {
    this.userServiceProvider = userServiceProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public UserManagerImpl get() {
    // A new manager is built per call, and each one also sets up its own LiveData mappings over
    // the store's USER data.
    return newInstance(userServiceProvider.get(), storeProvider.get());
  }

  public static UserManagerFactory create(Provider<UserSessionManager> userServiceProvider,
      Provider<SignalStore> storeProvider) {
    return new UserManagerFactory(userServiceProvider, storeProvider);
  }

  public static UserManagerImpl newInstance(UserSessionManager userService, SignalStore store) {
    return new UserManagerImpl(userService, store);
  }
}
