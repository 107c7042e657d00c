/*
 * Dagger factory for the singleton PermissionManager. Each get() resolves all five dependencies
 * and constructs a new manager, while the @Singleton scope keeps one instance per component in the
 * code that uses this factory.
 */
package permission;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.inject.PermissionHandlerProvider;
import app.livedata.MainThreadDispatcher;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;
import scoring.ResultGrader;

public final class PermissionManagerFactory implements Factory<PermissionManager> {
  private final Provider<SignalStore> storeProvider;

  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<ResultGrader> requesterProvider;

  private final Provider<MainThreadDispatcher> observersProvider;

  private final Provider<Scheduler> schedulerProvider;

  public PermissionManagerFactory(Provider<SignalStore> storeProvider,
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<ResultGrader> requesterProvider, Provider<MainThreadDispatcher> observersProvider,
      Provider<Scheduler> schedulerProvider) {
    this.storeProvider = storeProvider;
    this.handlerProvider = handlerProvider;
    this.requesterProvider = requesterProvider;
    this.observersProvider = observersProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public PermissionManager get() {
    // The handler provider resolved here is the debug-chosen chain head from
    // PermissionHandlersModule.provideHandler.
    return newInstance(storeProvider.get(), handlerProvider.get(), requesterProvider.get(), observersProvider.get(), schedulerProvider.get());
  }

  public static PermissionManagerFactory create(Provider<SignalStore> storeProvider,
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<ResultGrader> requesterProvider, Provider<MainThreadDispatcher> observersProvider,
      Provider<Scheduler> schedulerProvider) {
    // Static entry used by generated component code to keep the five providers.
    return new PermissionManagerFactory(storeProvider, handlerProvider, requesterProvider, observersProvider, schedulerProvider);
  }

  /**
   * Builds the manager directly, which also registers its signals and starts its 5-second timeout
   * loop.
   */
  public static PermissionManager newInstance(SignalStore store,
      PermissionHandlerProvider handlerProvider, ResultGrader requester,
      MainThreadDispatcher observers, Scheduler scheduler) {
    return new PermissionManager(store, handlerProvider, requester, observers, scheduler);
  }
}
