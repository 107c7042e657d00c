package app.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.parse.UserSessionManager;

/**
 * Dagger factory. Every get() asks the provider for a UserSessionManager and builds a new
 * PaymentTokenUploader; nothing is cached.
 */
public final class SessionClientFactory implements Factory<PaymentTokenUploader> {
  private final Provider<UserSessionManager> creatorProvider;

  public SessionClientFactory(Provider<UserSessionManager> creatorProvider) {
    this.creatorProvider = creatorProvider;
  }

  @Override
  public PaymentTokenUploader get() {
    return newInstance(creatorProvider.get());
  }

  public static SessionClientFactory create(Provider<UserSessionManager> creatorProvider) {
    return new SessionClientFactory(creatorProvider);
  }

  public static PaymentTokenUploader newInstance(UserSessionManager creator) {
    return new PaymentTokenUploader(creator);
  }
}
