/*
 * Dagger factory for SubscriptionManager. get() asks its provider for a Context each time and
 * hands it to AppModule.provideSubscriptionManager, throwing rather than injecting if that returns
 * null. The static create and provide methods let generated code use the factory as an object or
 * call the provider method directly.
 */
package app.di;

import android.content.Context;
import android.telephony.SubscriptionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SubscriptionManagerFactory implements Factory<SubscriptionManager> {
  private final Provider<Context> contextProvider;

  public SubscriptionManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SubscriptionManager get() {
    return provideSubscriptionManager(contextProvider.get());
  }

  public static SubscriptionManagerFactory create(Provider<Context> contextProvider) {
    return new SubscriptionManagerFactory(contextProvider);
  }

  public static SubscriptionManager provideSubscriptionManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideSubscriptionManager(context));
  }
}
