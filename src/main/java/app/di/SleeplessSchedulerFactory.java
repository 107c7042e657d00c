/*
 * Dagger factory for the SLEEPLESS Scheduler. get() resolves the config, dispatcher and
 * SignalStore straight away, but passes the looping, wake-lock, main and mode-source Providers
 * through unresolved. SchedulerModule.provideSleeplessScheduler then decides which of those to
 * instantiate. The static provideSleeplessScheduler forwards to the module and throws if the
 * result is null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.livedata.MainThreadDispatcher;
import pl.rendator.rfcore.scheduler.LoopingScheduler;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.scheduler.WakeLockScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import scheduler.mode.SchedulerModeSourceImpl;

public final class SleeplessSchedulerFactory implements Factory<Scheduler> {
  private final SchedulerModule module;

  private final Provider<SdkConfig> policyProvider;

  private final Provider<MainThreadDispatcher> dependencyProvider;

  private final Provider<SignalStore> signalStore2Provider;

  private final Provider<LoopingScheduler> loopingSchedulerProvider;

  private final Provider<WakeLockScheduler> coroutineSchedulerProvider;

  /**
   * Only the type Scheduler is enforced here. The module expects the MAIN binding, so whoever
   * calls create must pass that provider and not another Scheduler.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  /**
   * Supplies the SchedulerModeSourceImpl. The module resolves it only in its default branch, when
   * it builds a SwitchingScheduler.
   */
  private final Provider<SchedulerModeSourceImpl> loggerProvider;

  public SleeplessSchedulerFactory(SchedulerModule module, Provider<SdkConfig> policyProvider,
      Provider<MainThreadDispatcher> dependencyProvider,
      Provider<SignalStore> signalStore2Provider,
      Provider<LoopingScheduler> loopingSchedulerProvider,
      Provider<WakeLockScheduler> coroutineSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SchedulerModeSourceImpl> loggerProvider) {
    this.module = module;
    this.policyProvider = policyProvider;
    this.dependencyProvider = dependencyProvider;
    this.signalStore2Provider = signalStore2Provider;
    this.loopingSchedulerProvider = loopingSchedulerProvider;
    this.coroutineSchedulerProvider = coroutineSchedulerProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public Scheduler get() {
    // The first three values are resolved on every call, even when the module then returns the
    // main scheduler without using them. Schedulers that are not selected are never created,
    // because their Providers are never invoked.
    return provideSleeplessScheduler(module, policyProvider.get(), dependencyProvider.get(), signalStore2Provider.get(), loopingSchedulerProvider, coroutineSchedulerProvider, mainSchedulerProvider, loggerProvider);
  }

  public static SleeplessSchedulerFactory create(SchedulerModule module,
      Provider<SdkConfig> policyProvider, Provider<MainThreadDispatcher> dependencyProvider,
      Provider<SignalStore> signalStore2Provider,
      Provider<LoopingScheduler> loopingSchedulerProvider,
      Provider<WakeLockScheduler> coroutineSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SchedulerModeSourceImpl> loggerProvider) {
    return new SleeplessSchedulerFactory(module, policyProvider, dependencyProvider, signalStore2Provider, loopingSchedulerProvider, coroutineSchedulerProvider, mainSchedulerProvider, loggerProvider);
  }

  public static Scheduler provideSleeplessScheduler(SchedulerModule instance, SdkConfig policy,
      MainThreadDispatcher dependency, SignalStore signalStore2,
      Provider<LoopingScheduler> loopingSchedulerProvider,
      Provider<WakeLockScheduler> coroutineSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<SchedulerModeSourceImpl> loggerProvider) {
    // Each call reaches the module method, and that method registers a new LiveData in SignalStore
    // before it picks a branch.
    return Preconditions.checkNotNullFromProvides(instance.provideSleeplessScheduler(policy, dependency, signalStore2, loopingSchedulerProvider, coroutineSchedulerProvider, mainSchedulerProvider, loggerProvider));
  }
}
