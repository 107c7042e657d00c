/*
 * Dagger factory for the main-thread Scheduler. get() calls provideMainScheduler on the held
 * module on every call and throws if it returns null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.rendator.rfcore.scheduler.Scheduler;

public final class MainSchedulerFactory implements Factory<Scheduler> {
  private final SchedulerModule module;

  public MainSchedulerFactory(SchedulerModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideMainScheduler(module);
  }

  public static MainSchedulerFactory create(SchedulerModule module) {
    return new MainSchedulerFactory(module);
  }

  /**
   * The module binds this scheduler's Handler to the main Looper.
   */
  public static Scheduler provideMainScheduler(SchedulerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMainScheduler());
  }
}
