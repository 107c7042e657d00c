/*
 * Builds LiveController for dependency injection from one Provider per constructor argument. The
 * constructor and create only store the providers, and nothing is resolved then. Each get resolves
 * every provider and passes the values to newInstance, which calls the controller constructor in
 * its parameter order. newInstance can also be called directly with plain values, with no
 * providers involved. Every call to get or newInstance constructs a fresh controller, and each new
 * controller registers its own broadcast receiver and forever-observers. Keeping one shared
 * controller therefore depends on the caller reusing the result instead of calling get again.
 */
package live2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.config.TestConfigurator;
import app.di.ParseConfigManager;
import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.parse.UserSessionManager;
import parse.installation.InstallationIdFetcher;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import testmanager.TestManager;

public final class LiveControllerFactory implements Factory<LiveController> {
  private final Provider<ParseConfigManager> configProvider;

  private final Provider<LocalBroadcastManager> broadcastManagerProvider;

  private final Provider<InstallationIdFetcher> apiClientProvider;

  private final Provider<TestManager> testRunnerProvider;

  private final Provider<TestScheduler> schedulerProvider;

  private final Provider<SignalMonitor> deviceStateProvider;

  private final Provider<TestConfigurator> testFactoryProvider;

  private final Provider<UserSessionManager> requestFactoryProvider;

  private final Provider<GsmServiceManager> locationServiceProvider;

  /**
   * Feeds the constructor's MainThreadDispatcher parameter, the one used for observeForever.
   */
  private final Provider<MainThreadDispatcher> liveDataObserverProvider;

  private final Provider<Scheduler> alarmSchedulerProvider;

  /**
   * Feeds the constructor's LiveDataTransformations parameter, the one used for
   * distinctUntilChanged on the permission signal.
   */
  private final Provider<LiveDataTransformations> permissionCheckerProvider;

  private final Provider<SignalStore> signalStoreProvider;

  /**
   * Only stores the providers; no provider is called here, so no dependency is built until get.
   */
  public LiveControllerFactory(
      Provider<ParseConfigManager> configProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<InstallationIdFetcher> apiClientProvider,
      Provider<TestManager> testRunnerProvider,
      Provider<TestScheduler> schedulerProvider,
      Provider<SignalMonitor> deviceStateProvider,
      Provider<TestConfigurator> testFactoryProvider,
      Provider<UserSessionManager> requestFactoryProvider,
      Provider<GsmServiceManager> locationServiceProvider,
      Provider<MainThreadDispatcher> liveDataObserverProvider,
      Provider<Scheduler> alarmSchedulerProvider,
      Provider<LiveDataTransformations> permissionCheckerProvider,
      Provider<SignalStore> signalStoreProvider) {
    this.configProvider = configProvider;
    this.broadcastManagerProvider = broadcastManagerProvider;
    this.apiClientProvider = apiClientProvider;
    this.testRunnerProvider = testRunnerProvider;
    this.schedulerProvider = schedulerProvider;
    this.deviceStateProvider = deviceStateProvider;
    this.testFactoryProvider = testFactoryProvider;
    this.requestFactoryProvider = requestFactoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.liveDataObserverProvider = liveDataObserverProvider;
    this.alarmSchedulerProvider = alarmSchedulerProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.signalStoreProvider = signalStoreProvider;
  }

  /**
   * Each call calls get once on every provider, in constructor order, and builds a new controller.
   */
  @Override
  public LiveController get() {
    return newInstance(
        configProvider.get(),
        broadcastManagerProvider.get(),
        apiClientProvider.get(),
        testRunnerProvider.get(),
        schedulerProvider.get(),
        deviceStateProvider.get(),
        testFactoryProvider.get(),
        requestFactoryProvider.get(),
        locationServiceProvider.get(),
        liveDataObserverProvider.get(),
        alarmSchedulerProvider.get(),
        permissionCheckerProvider.get(),
        signalStoreProvider.get());
  }

  /**
   * Static entry point that is equivalent to the constructor and takes the same thirteen providers
   * in the same order.
   */
  public static LiveControllerFactory create(
      Provider<ParseConfigManager> configProvider,
      Provider<LocalBroadcastManager> broadcastManagerProvider,
      Provider<InstallationIdFetcher> apiClientProvider,
      Provider<TestManager> testRunnerProvider,
      Provider<TestScheduler> schedulerProvider,
      Provider<SignalMonitor> deviceStateProvider,
      Provider<TestConfigurator> testFactoryProvider,
      Provider<UserSessionManager> requestFactoryProvider,
      Provider<GsmServiceManager> locationServiceProvider,
      Provider<MainThreadDispatcher> liveDataObserverProvider,
      Provider<Scheduler> alarmSchedulerProvider,
      Provider<LiveDataTransformations> permissionCheckerProvider,
      Provider<SignalStore> signalStoreProvider) {
    return new LiveControllerFactory(
        configProvider,
        broadcastManagerProvider,
        apiClientProvider,
        testRunnerProvider,
        schedulerProvider,
        deviceStateProvider,
        testFactoryProvider,
        requestFactoryProvider,
        locationServiceProvider,
        liveDataObserverProvider,
        alarmSchedulerProvider,
        permissionCheckerProvider,
        signalStoreProvider);
  }

  /**
   * The arguments are positional and are passed straight to the LiveController constructor, so
   * their order must match it.
   */
  public static LiveController newInstance(
      ParseConfigManager config,
      LocalBroadcastManager broadcastManager,
      InstallationIdFetcher apiClient,
      TestManager testRunner,
      TestScheduler scheduler,
      SignalMonitor deviceState,
      TestConfigurator testFactory,
      UserSessionManager requestFactory,
      GsmServiceManager locationService,
      MainThreadDispatcher dispatcher,
      Scheduler alarmScheduler,
      LiveDataTransformations transformations,
      SignalStore signalStore) {
    return new LiveController(
        config,
        broadcastManager,
        apiClient,
        testRunner,
        scheduler,
        deviceState,
        testFactory,
        requestFactory,
        locationService,
        dispatcher,
        alarmScheduler,
        transformations,
        signalStore);
  }
}
