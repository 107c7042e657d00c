/*
 * Dagger factory that resolves a ParseConfigManager and a UserSessionManager from their providers
 * and passes them to the InstallationIdFetcher constructor. Each get call resolves both providers
 * again and builds a new fetcher; nothing in this class caches it.
 */
package parse.installation;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.di.ParseConfigManager;
import app.parse.UserSessionManager;

public final class InstallationIdFetcherFactory implements Factory<InstallationIdFetcher> {
  private final Provider<ParseConfigManager> sessionProvider;

  private final Provider<UserSessionManager> clientProvider;

  public InstallationIdFetcherFactory(Provider<ParseConfigManager> sessionProvider,
      Provider<UserSessionManager> clientProvider) {
    this.sessionProvider = sessionProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public InstallationIdFetcher get() {
    return newInstance(sessionProvider.get(), clientProvider.get());
  }

  public static InstallationIdFetcherFactory create(
      Provider<ParseConfigManager> sessionProvider, Provider<UserSessionManager> clientProvider) {
    return new InstallationIdFetcherFactory(sessionProvider, clientProvider);
  }

  /**
   * Despite its name, sessionProvider here is a ParseConfigManager instance, not a Provider. The
   * session manager goes first and the cloud client second, matching the constructor.
   */
  public static InstallationIdFetcher newInstance(ParseConfigManager sessionProvider,
      UserSessionManager cloudClient) {
    return new InstallationIdFetcher(sessionProvider, cloudClient);
  }
}
