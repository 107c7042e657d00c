/*
 * Dagger factory that builds a LoopingScheduler from an injected Context. get() pulls a Context
 * from the provider on every call and returns a new instance each time.
 */
package pl.rendator.rfcore.scheduler;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoopingSchedulerFactory implements Factory<LoopingScheduler> {
  private final Provider<Context> provider;

  public LoopingSchedulerFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public LoopingScheduler get() {
    return provide(provider.get());
  }

  public static LoopingSchedulerFactory create(Provider<Context> provider) {
    return new LoopingSchedulerFactory(provider);
  }

  /**
   * Static builder shared by get(), callable directly when a Context is already at hand.
   */
  public static LoopingScheduler provide(Context context) {
    return new LoopingScheduler(context);
  }
}
