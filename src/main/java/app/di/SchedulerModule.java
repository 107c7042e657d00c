/*
 * Binds three singleton Schedulers named BACKGROUND, MAIN and SLEEPLESS. The first two wrap a
 * Handler on a dedicated HandlerThread or on the main Looper. SLEEPLESS is chosen from SdkConfig
 * and is the main scheduler, a looping scheduler, a wake-lock scheduler, or a SwitchingScheduler
 * over main and wake-lock. The chosen mode is published through a LiveData registered in
 * SignalStore.
 */
package app.di;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import app.livedata.MainThreadDispatcher;
import pl.rendator.rfcore.scheduler.HandlerScheduler;
import pl.rendator.rfcore.scheduler.LoopingScheduler;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.scheduler.SwitchingScheduler;
import pl.rendator.rfcore.scheduler.WakeLockScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import scheduler.mode.SchedulerModeSource.SleepMode;
import scheduler.mode.SchedulerModeSourceImpl;

@Module
public class SchedulerModule {
  @Provides
  @Singleton
  @Named("BACKGROUND")
  public Scheduler provideBackgroundScheduler() {
    // The Handler is bound to the looper of a dedicated background thread, independent of the
    // thread that first resolves this singleton.
    HandlerThread thread = new HandlerThread("BackgroundScheduler");
    // start() must come before getLooper(). On a thread that is not alive, getLooper returns null
    // and there is no looper to bind the Handler to.
    thread.start();
    return new HandlerScheduler(new Handler(thread.getLooper()));
  }

  @Provides
  @Singleton
  @Named("MAIN")
  public Scheduler provideMainScheduler() {
    return new HandlerScheduler(new Handler(Looper.getMainLooper()));
  }

  @Provides
  @Singleton
  @Named("SLEEPLESS")
  public Scheduler provideSleeplessScheduler(SdkConfig policy,
      MainThreadDispatcher mainThreadDispatcher, SignalStore signalStore,
      Provider<LoopingScheduler> loopingSchedulerProvider,
      Provider<WakeLockScheduler> coroutineSchedulerProvider,
      @Named("MAIN") Provider<Scheduler> mainSchedulerProvider,
      Provider<SchedulerModeSourceImpl> modeSourceProvider) {
    MutableLiveData<SleepMode> data = new MutableLiveData<>();
    // The LiveData is registered before any branch, so the signal exists even on the non-debug and
    // old-API paths, which return without posting a value.
    signalStore.registerSignal(signalStore.SLEEPLESS_SCHEDULER_TYPE, data);

    if (!policy.isDebug()) {
      return mainSchedulerProvider.get();
    }

    // Below API 24 (Android N), the main scheduler is used.
    if (policy.getApiLevel() < Build.VERSION_CODES.N) {
      return mainSchedulerProvider.get();
    }

    // Schedulers arrive as Providers, so only the branch taken builds its scheduler. postValue can
    // be called from whichever thread resolves this binding. Any mode other than the three named
    // ones gets a SwitchingScheduler, which receives the LiveData instead of a value posted here.
    switch (policy.getScheduleMode()) {
      case NORMAL:
        data.postValue(SleepMode.NORMAL);
        return mainSchedulerProvider.get();
      case LOOPING:
        data.postValue(SleepMode.SLEEPLESS);
        return loopingSchedulerProvider.get();
      case COROUTINES:
        data.postValue(SleepMode.SLEEPLESS);
        return coroutineSchedulerProvider.get();
      default:
        return new SwitchingScheduler(
            mainSchedulerProvider.get(),
            coroutineSchedulerProvider.get(),
            modeSourceProvider.get(), mainThreadDispatcher, data);
    }
  }
}
