/*
 * Builds a WakeLockScheduler from an injected Context for Dagger. Each get() pulls a Context from
 * the provider and constructs a new scheduler, so nothing is cached here.
 */
package pl.rendator.rfcore.scheduler;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextFactory implements Factory<WakeLockScheduler> {
  private final Provider<Context> provider;

  public ContextFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public WakeLockScheduler get() {
    return provide(provider.get());
  }

  public static ContextFactory create(Provider<Context> provider) {
    return new ContextFactory(provider);
  }

  /**
   * Static builder that get() delegates to; it can also be called directly when a Context is
   * already at hand.
   */
  public static WakeLockScheduler provide(Context context) {
    return new WakeLockScheduler(context);
  }
}
