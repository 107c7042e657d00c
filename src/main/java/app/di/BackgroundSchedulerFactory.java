/*
 * Dagger factory that supplies the background Scheduler by calling the held SchedulerModule's
 * provideBackgroundScheduler. get() does no caching of its own, so each call reaches the module
 * method.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.rendator.rfcore.scheduler.Scheduler;

public final class BackgroundSchedulerFactory implements Factory<Scheduler> {
  private final SchedulerModule module;

  public BackgroundSchedulerFactory(SchedulerModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideBackgroundScheduler(module);
  }

  public static BackgroundSchedulerFactory create(SchedulerModule module) {
    return new BackgroundSchedulerFactory(module);
  }

  /**
   * A null return from the module throws here instead of being injected.
   */
  public static Scheduler provideBackgroundScheduler(SchedulerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBackgroundScheduler());
  }
}
