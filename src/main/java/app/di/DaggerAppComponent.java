/*
 * Wires the SDK's object graph by hand, in the shape Dagger generates: the Builder collects the
 * module and the two outside dependencies, and build() creates a single AppComponentImpl from
 * them. The constructor fills every provider field through seven initialize methods that run in a
 * fixed order, because each factory receives provider objects that must already be assigned. A
 * DoubleCheck-wrapped provider builds its object on the first get() and returns that object
 * afterwards; every other provider calls its factory or lambda again on each get(). Two
 * DelegateFactory cycles let the cell mappers and the permission steps call back into the head of
 * their own chain. The accessor methods at the end either read these providers or build fresh
 * objects on each call.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import R.ServiceFactory;
import app.battery.signal.ApplicationSignalFactory;
import app.battery.signal.BatterySignalProvider;
import app.cell.convert.CellInfoMapper;
import app.cell.convert.GsmLteFallbackMapper;
import app.cell.convert.GsmLteMapper;
import app.cell.convert.GsmWcdmaLteFallbackMapper;
import app.cell.convert.GsmWcdmaLteMapper;
import app.cell.convert.GsmWcdmaLteNrMapper;
import app.cell.convert.NrMapper;
import app.cell.convert.NrOnlyMapper;
import app.cell.convert.TerminalMapper;
import app.cell.convert.TerminalMapperFactory;
import app.cell.convert.WcdmaMapper;
import app.cell.source.CellListSource;
import app.cell.source.TelephonyCellSource;
import app.cell.source.TelephonyCellSourceFactory;
import app.cells.ExecutorCellInfoSource;
import app.cells.ExecutorCellInfoSourceFactory;
import app.cells.PhoneCellInfoSource;
import app.cells.PhoneCellInfoSourceFactory;
import app.cells.TimestampMillisCellInfoSource;
import app.cells.TimestampMillisCellInfoSourceFactory;
import app.config.TestConfigurator;
import app.config.TestConfiguratorFactory;
import app.config2.LogConfig;
import app.config2.NrCellInfoFactory;
import app.dalmevik.DalmeVikManager;
import app.dalmevik.RunnerFactory;
import app.di.signal.StoreFactory;
import app.di.signal.UsbLiteScanner;
import app.di.storage.ConfigStoreFactory;
import app.di.storage.LiteScannerGzipExporter;
import app.di.storage.LiteScannerMeasurementSender;
import app.di.storage.RepositoryFactory;
import app.di2.ComponentFactory;
import app.di2.SpeedtestServerFetcher;
import app.di2.TargetSelector;
import app.di3.AppDatabaseFactory;
import app.di3.DaoFactory;
import app.di3.DatabaseManager;
import app.di3.DatabaseManagerFactory;
import app.di3.DatabaseModule;
import app.di3.MeasurementExporter;
import app.di3.MeasurementExporterFactory;
import app.di4.CellFileRepository;
import app.di4.HelperFactory;
import app.di4.MeasurementManager;
import app.di4.MeasurementSourceFactory;
import app.di4.SpeedTestHistoryRepository;
import app.di4.SpeedtestManagerFactory;
import app.di4.TestSourceFactory;
import app.di4.TestTypeMapper;
import app.di4.TestTypeMapperFactory;
import app.factories.CellSignalRegistrar;
import app.factories.CellSignalRegistrarFactory;
import app.factories.ProvideCellCacheFactory;
import app.factories.ProvideCellInfoRepositoryFactory;
import app.factories.ProvideCellInfoSourceFactory;
import app.factories.ProvideCellListFactory;
import app.factories.ProvideCellMonitorFactory;
import app.factories.ProvideCellPresenterFactory;
import app.factories.ProvideCellReaderFactory;
import app.factories.ProvideCellRepositoryFactory;
import app.factories.ProvideCellSessionFactory;
import app.factories.ProvideCellStoreFactory;
import app.factories.ProvideCellSyncFactory;
import app.factories.ProvideSignalSourceFactory;
import app.inject.AlertPermissionHandlerProvider;
import app.inject.Android10Handler_Factory;
import app.inject.Android9Handler_Factory;
import app.inject.BackgroundAlertHandlerProvider_Factory;
import app.inject.BackgroundUsageHandlerProvider_Factory;
import app.inject.CombinedStepFactory;
import app.inject.ForegroundAlertHandlerProvider_Factory;
import app.inject.ForegroundUsageHandlerProvider_Factory;
import app.inject.FullStepFactory;
import app.inject.PermissionHandlerProvider;
import app.inject.PolicyStepFactory;
import app.inject.ScenarioOneFactory;
import app.inject.ScenarioThreeFactory;
import app.inject.ScenarioTwoFactory;
import app.inject.UsagePermissionHandlerProvider;
import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.location.BroadcastSyncFactory;
import app.location.LocationTracker;
import app.log.loki.CursorIteratorFactory;
import app.log.loki.CursorReaderFactory;
import app.log.loki.LokiClient;
import app.log.loki.LokiLogger;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.manager.PermissionManagerImpl;
import app.manager.SpeedtestManagerImpl;
import app.manager.UserManagerFactory;
import app.manager.UserManagerImpl;
import app.measurement.IndoorManager;
import app.measurement.IndoorManagerFactory;
import app.parse.UserSessionManager;
import app.parse.UserSessionManagerFactory;
import app.payment.PaymentTokenUploader;
import app.payment.SessionClientFactory;
import app.permission.alert.AlertRequestStep;
import app.permission.alert.AlertRequestStepFactory;
import app.permission.flow.AlarmRequestStep;
import app.permission.flow.AutostartRequestStep;
import app.permission.flow.AutostartRequestStepFactory;
import app.permission.flow.BackgroundLocationRequestStep;
import app.permission.flow.BackgroundRequestStep;
import app.permission.flow.BatteryRequestStep;
import app.permission.flow.PostNotificationRequestStep;
import app.provider.CellInfoSource;
import app.radio.RadioManagerFactory;
import app.radio.StubRadioManager;
import app.reflect.Accessor;
import app.reflect.AccessorFactory;
import app.reflect.BypassAccessor;
import app.reflect.BypassAccessorFactory;
import app.reflect.CachedAccessorFactory;
import app.reflect.DefaultAccessor;
import app.reflect.DefaultAccessorFactory;
import app.reflect.HiddenApiAccessorFactory;
import app.script.ScriptRepository;
import app.script.ScriptRepositoryFactory;
import app.signal.CellSignalStrengthSource;
import app.signal.CellSignalStrengthSourceFactory;
import app.signal.LegacySignalStrengthSource;
import app.signal.LegacySignalStrengthSourceFactory;
import app.signal.SignalStrengthCache;
import app.signal.SignalStrengthCacheFactory;
import app.signal.SignalStrengthSource;
import app.slot.ActiveDataSlotTracker;
import app.slot.ActiveDataSlotTrackerFactory;
import app.slot.DefaultSlotSource;
import app.slot.DefaultSlotSourceFactory;
import app.slot.ListeningSlotTracker;
import app.slot.ListeningSlotTrackerFactory;
import app.slot.SlotModuleProvideFactory;
import app.slot.SlotSource;
import app.slot.SubscriptionSlotTracker;
import app.slot.SubscriptionSlotTrackerFactory;
import app.speedtest.HttpDownloadTest;
import app.speedtest.HttpResponseReader;
import app.speedtest.HttpUploadTest;
import app.speedtest.TcpLatencyTest;
import app.speedtest.UdpPingTest;
import app.telephony.TelephonyInfoCollector;
import app.telephony.TelephonyInfoCollectorFactory;
import app.telephony2.TelephonyRepository;
import app.telephony2.TelephonyRepositoryFactory;
import app.transfer.DownloadSession;
import app.transfer.PingSession;
import app.transfer.UploadSession;
import check.state.FilteredParseCheckSource;
import check.state.FilteredParseCheckSourceFactory;
import check.state.ParseCheckSourceImpl;
import check.state.ParseCheckSourceImplFactory;
import condition.ConditionParser;
import database.MeasurementDaoFactory;
import database.ScannerMeasurementDao;
import export.AppSettings;
import export.AutoSaveManager;
import export.AutoSaveManagerFactory;
import export.ExportScheduler;
import live2.LiveController;
import live2.LiveControllerFactory;
import net.dalvetix.StreamTester;
import net.dalvetix.ThroughputStats;
import overlay.OverlayFactory;
import parse.installation.InstallationIdFetcher;
import parse.installation.InstallationIdFetcherFactory;
import permission.PermissionManager;
import permission.PermissionManagerFactory;
import pl.rendator.rfcore.database.room.AppDatabase;
import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository;
import pl.rendator.rfcore.parse.check.CheckFactory;
import pl.rendator.rfcore.scheduler.LoopingScheduler;
import pl.rendator.rfcore.scheduler.LoopingSchedulerFactory;
import pl.rendator.rfcore.scheduler.ScheduleStore;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.scheduler.SettingsFactory;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.scheduler.TestSchedulerFactory;
import pl.rendator.rfcore.scheduler.WakeLockScheduler;
import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.rfcore.signal.ActivityTracker;
import pl.rendator.rfcore.signal.ActivityTrackerFactory;
import pl.rendator.rfcore.signal.ConnectivitySignal;
import pl.rendator.rfcore.signal.ConnectivitySignalFactory;
import pl.rendator.rfcore.signal.DataConnectionSignal;
import pl.rendator.rfcore.signal.DataConnectionSignalFactory;
import pl.rendator.rfcore.signal.NetworkTypeSignal;
import pl.rendator.rfcore.signal.NetworkTypeSignalFactory;
import pl.rendator.rfcore.signal.RegistrationSignal;
import pl.rendator.rfcore.signal.RegistrationSignalFactory;
import pl.rendator.rfcore.signal.ServiceStateSignal;
import pl.rendator.rfcore.signal.ServiceStateSignalFactory;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalStoreFactory;
import pl.rendator.rfcore.signal.SignalStrengthMonitor;
import pl.rendator.rfcore.signal.SignalStrengthMonitorFactory;
import pl.rendator.rfcore.signal.SimDataSignal;
import pl.rendator.rfcore.signal.WifiSignalSourceFactory;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v2.IPermissionManager;
import pl.rendator.sdk.v2.IRadioManager;
import pl.rendator.sdk.v2.PaymentManager;
import pl.rendator.sdk.v2.litescanner.LiteScanner;
import scheduler.mode.SchedulerModeSourceFactory;
import scheduler.mode.SchedulerModeSourceImpl;
import scoring.ResultGrader;
import scoring.ResultGraderFactory;
import scoring.ScoreCalculator;
import scoring.ScoreCalculatorFactory;
import testmanager.TestManager;
import testmanager.TestManagerFactory;

/**
 * Generated-style Dagger entry point for AppComponent; obtain it only through builder(), which
 * requires the AppModule and both component dependencies before build(). @Singleton bindings are
 * held in DoubleCheck providers, so each lives as long as the component; the others are built on
 * every request, as an unscoped Dagger binding is.
 */
public final class DaggerAppComponent {
  /**
   * Private, so the component is reachable only through builder(); the outer class itself keeps no
   * state.
   */
  private DaggerAppComponent() {
  }

  /**
   * Each call returns a new Builder, and each build() creates a new AppComponentImpl with its own
   * DoubleCheck providers, so two built components share no singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Setters may be called more than once; the last value passed before build() is the one used.
   */
  public static final class Builder {
    /**
     * Null until appModule(...) is called; build() refuses to continue while it is still null.
     */
    private AppModule appModule;

    private CellInfoSource cellInfoSource;

    private LoggerProvider loggerProvider;

    /**
     * Private, so Builder instances come only from DaggerAppComponent.builder().
     */
    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null argument, so the error
     * appears at this call rather than later inside a factory.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Applies the same null rule as appModule(...): a null argument fails here with
     * NullPointerException.
     */
    public Builder cellInfoSource(CellInfoSource cellInfoSource) {
      this.cellInfoSource = Preconditions.checkNotNull(cellInfoSource);
      return this;
    }

    /**
     * The LoggerProvider is stored as given and is not wrapped in a Provider; getLog() asks it for
     * a logger on every call.
     */
    public Builder loggerProvider(LoggerProvider loggerProvider) {
      this.loggerProvider = Preconditions.checkNotNull(loggerProvider);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException that names the class of the first
     * missing value, checked in the order appModule, cellInfoSource, loggerProvider. For example,
     * builder().appModule(m).build() fails on CellInfoSource. SchedulerModule, DatabaseModule and
     * SignalModule are created here with their no-argument constructors, so callers cannot supply
     * their own.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(cellInfoSource, CellInfoSource.class);
      Preconditions.checkBuilderRequirement(loggerProvider, LoggerProvider.class);
      return new AppComponentImpl(appModule, new SchedulerModule(), new DatabaseModule(),
          new SignalModule(), loggerProvider);
    }
  }

  /**
   * The suppression covers the raw hiddenApiAccessorProvider and cachedAccessorProvider fields and
   * the raw cast used when measurementManagerImplProvider is assigned.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static final class AppComponentImpl implements AppComponent {
    // Only passed to module-backed factories such as ContextFactory, ApplicationFactory and
    // SessionStateFactory.
    private final AppModule appModule;

    // Used by MainSchedulerFactory and SleeplessSchedulerFactory.
    private final SchedulerModule schedulerModule;

    // Used by AppDatabaseFactory and DaoFactory.
    private final DatabaseModule databaseModule;

    // Read only by getVoid(), which calls provideVoid on it directly instead of going through a
    // provider.
    private final SignalModule signalModule;

    // Read only by getLog().
    private final LoggerProvider loggerProvider;

    // Not cached here; each get() goes through ContextFactory with the AppModule.
    private Provider<Context> contextProvider;

    private Provider<Application> applicationProvider;

    // Passed to almost every selector-style factory in this graph: the accessor, slot source, cell
    // mapper head, cell info source, signal strength source, permission steps and schedulers. Each
    // receives it alongside the alternative implementations.
    private Provider<SdkConfig> sdkConfigProvider;

    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<LocalBroadcastManager> localBroadcastManagerProvider;

    private Provider<TelephonyManager> telephonyManagerProvider;

    private Provider<SubscriptionManager> subscriptionManagerProvider;

    private Provider<WifiManager> wifiManagerProvider;

    // A singleton shared by the three slot trackers, the location tracker, the three cell info
    // sources, the sleepless scheduler and the permission manager.
    private Provider<Scheduler> mainSchedulerProvider;

    private Provider<MainThreadDispatcher> mainThreadDispatcherProvider;

    private Provider<LiveDataTransformations> liveDataTransformationsProvider;

    // Not wrapped, so every dependant's get() reaches ResultGraderFactory again.
    private Provider<ResultGrader> resultGraderProvider;

    private Provider<ScoreCalculator> scoreCalculatorProvider;

    private Provider<BypassAccessor> bypassAccessorProvider;

    // Raw, as Dagger writes a binding whose class is not visible from here.
    private Provider hiddenApiAccessorProvider;

    private Provider<DefaultAccessor> defaultAccessorProvider;

    // Not wrapped; it is passed only to CachedAccessorFactory, and all other factories take
    // cachedAccessorProvider instead.
    private Provider<Accessor> simpleAccessorProvider;

    // Raw, like hiddenApiAccessorProvider; accessor() casts its value to Accessor, and many slot,
    // signal and cell factories take it as their accessor dependency.
    private Provider cachedAccessorProvider;

    // The most widely shared singleton in the graph; getSignals() and conditionParser() both use
    // this same instance.
    private Provider<SignalStore> signalStoreProvider;

    private Provider<ActiveDataSlotTracker> activeDataSlotTrackerProvider;

    private Provider<ListeningSlotTracker> listeningSlotTrackerProvider;

    private Provider<SubscriptionSlotTracker> subscriptionSlotTrackerProvider;

    private Provider<DefaultSlotSource> defaultSlotSourceProvider;

    // Unscoped; SlotModuleProvideFactory receives SdkConfig together with all four slot sources,
    // and the telephony repository depends on it.
    private Provider<SlotSource> slotSourceProvider;

    private Provider<TelephonyRepository> telephonyRepositoryProvider;

    // Filled by WifiSignalSourceFactory, so look for that factory when changing how the
    // SignalMonitor is built.
    private Provider<SignalMonitor> signalMonitorProvider;

    // Assigned in initializeStorage, so no factory created in initializeAndroid, initializeSignals
    // or initializeCells can be given this provider.
    private Provider<ParseConfigManager> parseConfigManagerProvider;

    private Provider<GsmServiceManager> gsmServiceManagerProvider;

    // A plain lambda with no caching: each get() builds a new OverlayFactory from the current
    // context.
    private Provider<OverlayFactory> overlayFactoryProvider;

    // A singleton built by DependencyFactory; getStreamTester(), the v1 measurement manager and
    // the v1 speedtest manager all receive this provider.
    private Provider<ViewHandlerStack> viewHandlerStackProvider;

    // A singleton, while measurementExporterProvider is unscoped and receives this same manager
    // each time it is built.
    private Provider<DatabaseManager> databaseManagerProvider;

    private Provider<MeasurementExporter> measurementExporterProvider;

    // Built once from the DatabaseModule; getVoid() also forces its creation together with the
    // signals.
    private Provider<AppDatabase> appDatabaseProvider;

    private Provider<ScannerMeasurementDao> scannerMeasurementDaoProvider;

    // Unscoped; both the sender and the USB scanner receive this provider.
    private Provider<LiteScannerMeasurementRepository> liteScannerMeasurementRepositoryProvider;

    private Provider<LiteScannerGzipExporter> liteScannerGzipExporterProvider;

    // The singleton that getTaskRunner() returns.
    private Provider<LiteScannerMeasurementSender> liteScannerMeasurementSenderProvider;

    // The singleton that getLiteScanner() returns as a LiteScanner.
    private Provider<UsbLiteScanner> usbLiteScannerProvider;

    private Provider<UserSessionManager> userSessionManagerProvider;

    // Built by BroadcastSyncFactory in initializeSignals, although most of its consumers are
    // created in initializeTests and initializeManagers.
    private Provider<LocationTracker> locationTrackerProvider;

    private Provider<TestManager> testManagerProvider;

    private Provider<TestConfigurator> testConfiguratorProvider;

    private Provider<LoopingScheduler> loopingSchedulerProvider;

    private Provider<WakeLockScheduler> wakeLockSchedulerProvider;

    private Provider<SchedulerModeSourceImpl> schedulerModeSourceProvider;

    // A singleton whose factory receives the looping, wake-lock and main schedulers plus the mode
    // source; getSleeplessScheduler(), LiveController and DalmeVikManager share it.
    private Provider<Scheduler> sleeplessSchedulerProvider;

    private Provider<ScheduleStore> scheduleStoreProvider;

    private Provider<TestScheduler> testSchedulerProvider;

    private Provider<TestTypeMapper> testTypeMapperProvider;

    // getMeasurementManager() returns this directly; measurementSourceProvider and
    // measurementManagerV2Provider also receive it.
    private Provider<pl.rendator.sdk.v1.IMeasurementManager> measurementManagerImplProvider;

    private Provider<MeasurementManager.MeasurementSource> measurementSourceProvider;

    private Provider<CellFileRepository> cellFileRepositoryProvider;

    // The v2 manager, which receives the v1 manager provider as its first dependency.
    private Provider<MeasurementManager> measurementManagerV2Provider;

    private Provider<SpeedtestManagerImpl> speedtestManagerImplProvider;

    private Provider<ParseCheckSourceImpl> parseCheckSourceImplProvider;

    private Provider<FilteredParseCheckSource> filteredParseCheckSourceProvider;

    private Provider<IndoorManager> indoorManagerProvider;

    private Provider<ScriptRepository> scriptRepositoryProvider;

    private Provider<SpeedTestHistoryRepository> speedTestHistoryRepositoryProvider;

    // Unscoped, so SpeedtestManagerFactory receives a provider rather than a fixed LogConfig.
    private Provider<LogConfig> logConfigProvider;

    // Fully qualified because the imported SpeedtestManagerImpl is the app.manager one held in
    // speedtestManagerImplProvider.
    private Provider<app.di4.SpeedtestManagerImpl> speedtestManagerV2Provider;

    // Holds the DelegateFactory head of the permission chain that initializePermissions builds.
    private Provider<PermissionHandlerProvider> permissionHandlerProvider;

    private Provider<PermissionManager> permissionManagerProvider;

    private Provider<UserManagerImpl> userManagerImplProvider;

    private Provider<PaymentTokenUploader> paymentTokenUploaderProvider;

    // A singleton StubRadioManager, returned as an IRadioManager by getRadioManager().
    private Provider<StubRadioManager> radioManagerProvider;

    private Provider<InstallationIdFetcher> installationIdFetcherProvider;

    private Provider<LiveController> liveControllerProvider;

    private Provider<SpeedtestServerFetcher> speedtestServerFetcherProvider;

    // Qualified because the imported TargetSelector is the app.di2 type; this one is produced by
    // CheckFactory.
    private Provider<pl.rendator.rfcore.parse.check.TargetSelector> targetLocatorProvider;

    private Provider<TargetSelector> targetSelectorProvider;

    private Provider<ServiceStateSignal> serviceStateSignalProvider;

    private Provider<TelephonyInfoCollector> telephonyInfoCollectorProvider;

    // Unscoped; each feedbackManager() call goes back to FeedbackSenderFactory.
    private Provider<FeedbackSender> feedbackSenderProvider;

    private Provider<AutoSaveManager> autoSaveManagerProvider;

    private Provider<AppSettings> appSettingsProvider;

    private Provider<ExportScheduler> exportSchedulerProvider;

    private Provider<DalmeVikManager> dalmeVikManagerProvider;

    private Provider<LokiClient> lokiClientProvider;

    private Provider<LokiLogger> lokiLoggerProvider;

    // A singleton built with SdkFactory's no-argument constructor.
    private Provider<SdkFactory> sdkFactoryProvider;

    // Holds the DelegateFactory head of the cell mapper chain that initializeCells builds.
    private Provider<CellInfoMapper> cellInfoMapperProvider;

    // Unscoped; the cell signal registrar and the network type signal each receive this provider.
    private Provider<CellListSource> cellListSourceProvider;

    private Provider<RegistrationSignal> registrationSignalProvider;

    private Provider<ActivityTracker> activityTrackerProvider;

    private Provider<ConnectivitySignal> connectivitySignalProvider;

    private Provider<SignalStrengthMonitor> signalStrengthMonitorProvider;

    // Unscoped; its only consumer is the singleton cell signal registrar.
    private Provider<SignalStrengthCache> signalStrengthCacheProvider;

    private Provider<CellSignalRegistrar> cellSignalRegistrarProvider;

    private Provider<NetworkTypeSignal> networkTypeSignalProvider;

    private Provider<BatterySignalProvider> batterySignalProviderProvider;

    private Provider<DataConnectionSignal> dataConnectionSignalProvider;

    // The modules and the logger provider are stored before any initialize call because the
    // initialize methods read these fields. The order of the calls matters: initializeTests passes
    // parseConfigManagerProvider, which initializeStorage sets, and initializeManagers passes
    // testSchedulerProvider, which initializeTests sets. Swapping the calls would hand null fields
    // to those factories.
    private AppComponentImpl(AppModule appModule, SchedulerModule schedulerModule,
        DatabaseModule databaseModule, SignalModule signalModule, LoggerProvider loggerProvider) {
      this.appModule = appModule;
      this.schedulerModule = schedulerModule;
      this.databaseModule = databaseModule;
      this.signalModule = signalModule;
      this.loggerProvider = loggerProvider;
      initializeAndroid();
      initializeSignals();
      // Must follow initializeSignals, since it passes signalStrengthMonitorProvider,
      // registrationSignalProvider and telephonyRepositoryProvider.
      initializeCells();
      // Must precede initializeTests, because TestManager and TestConfigurator take
      // parseConfigManagerProvider, the exporter and the session manager set here.
      initializeStorage();
      initializeTests();
      initializePermissions();
      // Runs last because it reads providers from the Android, signal, storage and test groups,
      // for example testSchedulerProvider, logConfigProvider and telephonyInfoCollectorProvider.
      initializeManagers();
    }

    private void initializeAndroid() {
      // The unqualified ContextFactory, which is backed by the AppModule; the scheduler
      // ContextFactory is written fully qualified further down.
      this.contextProvider = ContextFactory.create(appModule);
      this.applicationProvider = ApplicationFactory.create(appModule);
      // SessionStateFactory supplies the SdkConfig that most selectors below read.
      this.sdkConfigProvider = SessionStateFactory.create(appModule);
      // Each of these system services is derived from contextProvider, so that field has to be
      // assigned first.
      this.sharedPreferencesProvider = SharedPreferencesFactory.create(contextProvider);
      this.localBroadcastManagerProvider = LocalBroadcastManagerFactory.create(contextProvider);
      this.telephonyManagerProvider = TelephonyManagerFactory.create(contextProvider);
      this.subscriptionManagerProvider = SubscriptionManagerFactory.create(contextProvider);
      this.wifiManagerProvider = WifiManagerFactory.create(contextProvider);
      // DoubleCheck gives one main Scheduler per component, taken from the SchedulerModule.
      this.mainSchedulerProvider = DoubleCheck.provider(MainSchedulerFactory.create(schedulerModule));
      // The cast fixes the Provider type that the constructor reference implements; DoubleCheck
      // then keeps a single instance.
      this.mainThreadDispatcherProvider = DoubleCheck.provider(
          (Provider<MainThreadDispatcher>) MainThreadDispatcher::new);
      this.liveDataTransformationsProvider = DoubleCheck.provider(
          (Provider<LiveDataTransformations>) LiveDataTransformations::new);
      // Neither is wrapped, so each dependant's get() reaches these factories again.
      this.resultGraderProvider = ResultGraderFactory.create();
      this.scoreCalculatorProvider = ScoreCalculatorFactory.create();
      // The bypass and hidden-API accessors are singletons and the default one is not; all three
      // go to AccessorFactory together with SdkConfig.
      this.bypassAccessorProvider = DoubleCheck.provider(BypassAccessorFactory.getInstance());
      this.hiddenApiAccessorProvider = DoubleCheck.provider(HiddenApiAccessorFactory.getInstance());
      this.defaultAccessorProvider = DefaultAccessorFactory.getInstance();
      this.simpleAccessorProvider = AccessorFactory.create(sdkConfigProvider, bypassAccessorProvider,
          hiddenApiAccessorProvider, defaultAccessorProvider);
      // The cache wraps the unscoped simple accessor, and every later factory takes
      // cachedAccessorProvider.
      this.cachedAccessorProvider = DoubleCheck.provider(CachedAccessorFactory.create(simpleAccessorProvider));
      // SignalStore depends on the cached accessor, so this assignment must stay below that one.
      this.signalStoreProvider = DoubleCheck.provider(SignalStoreFactory.create(cachedAccessorProvider));
      // The lambda reads contextProvider each time it runs, not when it is assigned.
      this.overlayFactoryProvider = () -> new OverlayFactory(contextProvider.get());
      this.viewHandlerStackProvider = DoubleCheck.provider(DependencyFactory.create(overlayFactoryProvider));
    }

    private void initializeSignals() {
      // The three trackers take the same eight providers but are separate singletons, so three
      // distinct tracker objects exist.
      this.activeDataSlotTrackerProvider = DoubleCheck.provider(ActiveDataSlotTrackerFactory.create(
          contextProvider, localBroadcastManagerProvider, subscriptionManagerProvider,
          cachedAccessorProvider, mainThreadDispatcherProvider, mainSchedulerProvider,
          liveDataTransformationsProvider, signalStoreProvider));
      this.listeningSlotTrackerProvider = DoubleCheck.provider(ListeningSlotTrackerFactory.create(
          contextProvider, localBroadcastManagerProvider, subscriptionManagerProvider,
          cachedAccessorProvider, mainThreadDispatcherProvider, mainSchedulerProvider,
          liveDataTransformationsProvider, signalStoreProvider));
      this.subscriptionSlotTrackerProvider = DoubleCheck.provider(SubscriptionSlotTrackerFactory.create(
          contextProvider, localBroadcastManagerProvider, subscriptionManagerProvider,
          cachedAccessorProvider, mainThreadDispatcherProvider, mainSchedulerProvider,
          liveDataTransformationsProvider, signalStoreProvider));
      // instance() takes no dependencies.
      this.defaultSlotSourceProvider = DefaultSlotSourceFactory.instance();
      this.slotSourceProvider = SlotModuleProvideFactory.create(sdkConfigProvider,
          activeDataSlotTrackerProvider, listeningSlotTrackerProvider,
          subscriptionSlotTrackerProvider, defaultSlotSourceProvider);
      // Must follow slotSourceProvider. The repository then feeds the signal monitor, service
      // state, strength monitor, data connection signal and info collector.
      this.telephonyRepositoryProvider = DoubleCheck.provider(TelephonyRepositoryFactory.create(
          signalStoreProvider, slotSourceProvider, telephonyManagerProvider,
          liveDataTransformationsProvider));
      this.signalMonitorProvider = DoubleCheck.provider(WifiSignalSourceFactory.create(
          signalStoreProvider, telephonyRepositoryProvider, mainThreadDispatcherProvider,
          wifiManagerProvider));
      // Set before registrationSignalProvider and telephonyInfoCollectorProvider, which both take
      // it.
      this.serviceStateSignalProvider = DoubleCheck.provider(ServiceStateSignalFactory.create(
          telephonyRepositoryProvider, mainThreadDispatcherProvider,
          liveDataTransformationsProvider, signalStoreProvider));
      this.registrationSignalProvider = DoubleCheck.provider(RegistrationSignalFactory.create(
          serviceStateSignalProvider, liveDataTransformationsProvider, cachedAccessorProvider,
          signalStoreProvider, resultGraderProvider, sdkConfigProvider));
      // Receives the Application rather than the Context, as does the battery signal below.
      this.activityTrackerProvider = DoubleCheck.provider(ActivityTrackerFactory.create(
          applicationProvider, signalStoreProvider, liveDataTransformationsProvider));
      this.connectivitySignalProvider = DoubleCheck.provider(ConnectivitySignalFactory.create(
          contextProvider, signalStoreProvider));
      this.signalStrengthMonitorProvider = DoubleCheck.provider(SignalStrengthMonitorFactory.create(
          telephonyRepositoryProvider, mainThreadDispatcherProvider,
          liveDataTransformationsProvider, signalStoreProvider));
      this.batterySignalProviderProvider = DoubleCheck.provider(ApplicationSignalFactory.create(
          applicationProvider, signalStoreProvider));
      this.dataConnectionSignalProvider = DoubleCheck.provider(DataConnectionSignalFactory.create(
          signalStoreProvider, telephonyRepositoryProvider, mainThreadDispatcherProvider));
      this.telephonyInfoCollectorProvider = DoubleCheck.provider(TelephonyInfoCollectorFactory.create(
          telephonyRepositoryProvider, serviceStateSignalProvider, cachedAccessorProvider));
      // Placed here so that initializeTests and initializeManagers can pass it.
      this.locationTrackerProvider = DoubleCheck.provider(BroadcastSyncFactory.create(contextProvider,
          localBroadcastManagerProvider, signalStoreProvider, mainThreadDispatcherProvider,
          liveDataTransformationsProvider, mainSchedulerProvider));
    }

    private void initializeCells() {
      // The mappers ask the head of the chain for each cell type, so the chain refers to itself.
      DelegateFactory<CellInfoMapper> cellInfoMapperDelegate = new DelegateFactory<>();
      // The field holds the delegate before setDelegate runs, so every mapper below captures this
      // same delegate object as the head.
      this.cellInfoMapperProvider = cellInfoMapperDelegate;
      // The end of the chain: it receives only the head.
      Provider<TerminalMapper> terminalMapperProvider = TerminalMapperFactory.create(cellInfoMapperProvider);
      // Each mapper below takes the one built before it; the factory names do not match the mapper
      // types, so follow the generic types. Here ProvideSignalSourceFactory builds the
      // GsmLteMapper from the head and the terminal mapper.
      Provider<GsmLteMapper> gsmLteMapperProvider = ProvideSignalSourceFactory.create(
          cellInfoMapperProvider, terminalMapperProvider);
      // The WCDMA, GSM/WCDMA/LTE, GSM/WCDMA/LTE fallback and GSM/WCDMA/LTE/NR mappers are the four
      // that also receive the cached accessor.
      Provider<WcdmaMapper> wcdmaMapperProvider = ProvideCellInfoRepositoryFactory.create(
          cellInfoMapperProvider, gsmLteMapperProvider, cachedAccessorProvider);
      Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapperProvider = ProvideCellStoreFactory.create(
          wcdmaMapperProvider, cachedAccessorProvider);
      Provider<GsmLteFallbackMapper> gsmLteFallbackMapperProvider = ProvideCellCacheFactory.create(
          gsmWcdmaLteMapperProvider);
      Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapperProvider = ProvideCellSyncFactory.create(
          gsmLteFallbackMapperProvider, cachedAccessorProvider);
      Provider<NrMapper> nrMapperProvider = ProvideCellListFactory.create(cellInfoMapperProvider,
          gsmWcdmaLteFallbackMapperProvider);
      Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapperProvider = ProvideCellMonitorFactory.create(
          nrMapperProvider, cachedAccessorProvider);
      Provider<NrOnlyMapper> nrOnlyMapperProvider = ProvideCellReaderFactory.create(
          gsmWcdmaLteNrMapperProvider);
      // Closes the cycle and must run only once, after all mappers exist: a get() on the delegate
      // before this line throws IllegalStateException, and so does a second setDelegate. The head
      // receives SdkConfig and eight mapper providers; the terminal mapper is not among them.
      DelegateFactory.setDelegate(cellInfoMapperDelegate, ProvideCellSessionFactory.create(
          sdkConfigProvider, gsmLteMapperProvider, wcdmaMapperProvider, gsmWcdmaLteMapperProvider,
          gsmLteFallbackMapperProvider, gsmWcdmaLteFallbackMapperProvider, nrMapperProvider,
          gsmWcdmaLteNrMapperProvider, nrOnlyMapperProvider));

      // The phone source is the one of the three that takes no Context; the three share the
      // telephony repository, scheduler, dispatcher, transformations and store.
      Provider<PhoneCellInfoSource> phoneCellInfoSourceProvider = PhoneCellInfoSourceFactory.create(
          telephonyRepositoryProvider, mainSchedulerProvider, mainThreadDispatcherProvider,
          liveDataTransformationsProvider, signalStoreProvider);
      Provider<ExecutorCellInfoSource> executorCellInfoSourceProvider = ExecutorCellInfoSourceFactory.create(
          contextProvider, telephonyRepositoryProvider, mainSchedulerProvider,
          mainThreadDispatcherProvider, liveDataTransformationsProvider, signalStoreProvider);
      Provider<TimestampMillisCellInfoSource> timestampMillisCellInfoSourceProvider =
          TimestampMillisCellInfoSourceFactory.create(contextProvider, telephonyRepositoryProvider,
              mainSchedulerProvider, mainThreadDispatcherProvider, liveDataTransformationsProvider,
              signalStoreProvider);
      // Qualified because the imported CellInfoSource is the app.provider type used by the
      // Builder.
      Provider<app.cells.CellInfoSource> cellInfoSourceProvider = ProvideCellInfoSourceFactory.create(
          sdkConfigProvider, phoneCellInfoSourceProvider, executorCellInfoSourceProvider,
          timestampMillisCellInfoSourceProvider);
      // The only DoubleCheck in the cell list path; it combines the source selector, the mapper
      // head and the transformations.
      Provider<TelephonyCellSource> telephonyCellSourceProvider = DoubleCheck.provider(
          TelephonyCellSourceFactory.create(cellInfoSourceProvider, cellInfoMapperProvider,
              liveDataTransformationsProvider));
      this.cellListSourceProvider = ProvideCellPresenterFactory.create(telephonyCellSourceProvider,
          cellInfoMapperProvider, liveDataTransformationsProvider);

      // The legacy source also takes the cached accessor; the newer one needs only the strength
      // monitor.
      Provider<LegacySignalStrengthSource> legacySignalStrengthSourceProvider =
          LegacySignalStrengthSourceFactory.create(signalStrengthMonitorProvider, cachedAccessorProvider);
      Provider<CellSignalStrengthSource> cellSignalStrengthSourceProvider =
          CellSignalStrengthSourceFactory.create(signalStrengthMonitorProvider);
      Provider<SignalStrengthSource> signalStrengthSourceProvider = ProvideCellRepositoryFactory.create(
          sdkConfigProvider, legacySignalStrengthSourceProvider, cellSignalStrengthSourceProvider);
      this.signalStrengthCacheProvider = SignalStrengthCacheFactory.create(signalStrengthSourceProvider);
      // Receives registrationSignalProvider from initializeSignals together with the cell list and
      // strength cache built above.
      this.cellSignalRegistrarProvider = DoubleCheck.provider(CellSignalRegistrarFactory.create(
          signalStoreProvider, cellInfoMapperProvider, cellListSourceProvider,
          signalStrengthCacheProvider, liveDataTransformationsProvider, registrationSignalProvider));
      this.networkTypeSignalProvider = DoubleCheck.provider(NetworkTypeSignalFactory.create(
          telephonyRepositoryProvider, signalStoreProvider, resultGraderProvider,
          cellListSourceProvider, mainThreadDispatcherProvider, liveDataTransformationsProvider));
    }

    private void initializeStorage() {
      // The first assignment of parseConfigManagerProvider; it needs only SdkConfig.
      this.parseConfigManagerProvider = DoubleCheck.provider(ParseConfigManagerFactory.create(sdkConfigProvider));
      this.databaseManagerProvider = DoubleCheck.provider(DatabaseManagerFactory.create(contextProvider));
      // Unscoped exporter built on the singleton database manager.
      this.measurementExporterProvider = MeasurementExporterFactory.create(contextProvider,
          databaseManagerProvider);
      // Both factories take the DatabaseModule that Builder.build() created.
      this.appDatabaseProvider = DoubleCheck.provider(AppDatabaseFactory.create(databaseModule, contextProvider));
      this.scannerMeasurementDaoProvider = DaoFactory.create(databaseModule, appDatabaseProvider);
      // MeasurementDaoFactory builds the repository from the DAO provider.
      this.liteScannerMeasurementRepositoryProvider = MeasurementDaoFactory.create(scannerMeasurementDaoProvider);
      this.liteScannerGzipExporterProvider = ConfigStoreFactory.create(contextProvider);
      // RepositoryFactory builds the sender from parse config, the repository and the gzip
      // exporter that ConfigStoreFactory produces.
      this.liteScannerMeasurementSenderProvider = DoubleCheck.provider(RepositoryFactory.create(
          parseConfigManagerProvider, liteScannerMeasurementRepositoryProvider,
          liteScannerGzipExporterProvider));
      // StoreFactory builds the USB scanner, which shares the repository and the sender with the
      // line above.
      this.usbLiteScannerProvider = DoubleCheck.provider(StoreFactory.create(contextProvider,
          signalStoreProvider, liteScannerMeasurementRepositoryProvider,
          liteScannerMeasurementSenderProvider));
      this.userSessionManagerProvider = DoubleCheck.provider(UserSessionManagerFactory.create(
          contextProvider, signalStoreProvider));
      this.autoSaveManagerProvider = DoubleCheck.provider(AutoSaveManagerFactory.create(
          parseConfigManagerProvider, localBroadcastManagerProvider, sharedPreferencesProvider));
      // The lambda reads sharedPreferencesProvider on its first get(), and DoubleCheck keeps the
      // resulting AppSettings.
      this.appSettingsProvider = DoubleCheck.provider(
          (Provider<AppSettings>) () -> new AppSettings(sharedPreferencesProvider.get()));
      // Reads autoSaveManagerProvider only when first called; since that field is assigned above,
      // it is already set by then.
      this.exportSchedulerProvider = DoubleCheck.provider(
          (Provider<ExportScheduler>) () -> new ExportScheduler(autoSaveManagerProvider.get()));
      // CursorReaderFactory yields the LokiClient, and CursorIteratorFactory yields the LokiLogger
      // built on it.
      this.lokiClientProvider = DoubleCheck.provider(CursorReaderFactory.create(contextProvider));
      this.lokiLoggerProvider = DoubleCheck.provider(CursorIteratorFactory.create(lokiClientProvider));
    }

    private void initializeTests() {
      // Needs parseConfigManagerProvider from initializeStorage and signalMonitorProvider from
      // initializeSignals.
      this.testConfiguratorProvider = DoubleCheck.provider(TestConfiguratorFactory.create(
          parseConfigManagerProvider, signalMonitorProvider, signalStoreProvider));
      // Takes eight providers across the earlier groups, including the location tracker, the
      // exporter and the session manager.
      this.testManagerProvider = DoubleCheck.provider(TestManagerFactory.create(
          parseConfigManagerProvider, localBroadcastManagerProvider, locationTrackerProvider,
          mainThreadDispatcherProvider, signalMonitorProvider, measurementExporterProvider,
          userSessionManagerProvider, signalStoreProvider));
      this.loopingSchedulerProvider = DoubleCheck.provider(LoopingSchedulerFactory.create(contextProvider));
      // Fully qualified because ContextFactory on its own already names the AppModule-backed
      // factory used in initializeAndroid.
      this.wakeLockSchedulerProvider = DoubleCheck.provider(
          pl.rendator.rfcore.scheduler.ContextFactory.create(contextProvider));
      this.schedulerModeSourceProvider = SchedulerModeSourceFactory.create(signalStoreProvider);
      // Takes the SchedulerModule and seven providers; the looping and wake-lock schedulers
      // assigned just above must already be set.
      this.sleeplessSchedulerProvider = DoubleCheck.provider(SleeplessSchedulerFactory.create(
          schedulerModule, sdkConfigProvider, mainThreadDispatcherProvider, signalStoreProvider,
          loopingSchedulerProvider, wakeLockSchedulerProvider, mainSchedulerProvider,
          schedulerModeSourceProvider));
      // SettingsFactory builds an unscoped ScheduleStore from SharedPreferences.
      this.scheduleStoreProvider = SettingsFactory.create(sharedPreferencesProvider);
      // Needs testManagerProvider, sleeplessSchedulerProvider and testConfiguratorProvider from
      // above, among eight providers.
      this.testSchedulerProvider = DoubleCheck.provider(TestSchedulerFactory.create(testManagerProvider,
          localBroadcastManagerProvider, locationTrackerProvider, sleeplessSchedulerProvider,
          testConfiguratorProvider, mainThreadDispatcherProvider, signalStoreProvider,
          scheduleStoreProvider));
      this.testTypeMapperProvider = TestTypeMapperFactory.getInstance();
      // A singleton check source over TestManager; the filtered source below is an unscoped
      // wrapper around it.
      this.parseCheckSourceImplProvider = DoubleCheck.provider(ParseCheckSourceImplFactory.create(testManagerProvider));
      this.filteredParseCheckSourceProvider = FilteredParseCheckSourceFactory.create(parseCheckSourceImplProvider);
      this.indoorManagerProvider = IndoorManagerFactory.create(testConfiguratorProvider,
          userSessionManagerProvider, testManagerProvider, mainThreadDispatcherProvider,
          resultGraderProvider, parseConfigManagerProvider, signalStoreProvider);
      this.scriptRepositoryProvider = ScriptRepositoryFactory.create(testConfiguratorProvider,
          userSessionManagerProvider);
      // TestSourceFactory builds the speed test history repository from the score calculator.
      this.speedTestHistoryRepositoryProvider = TestSourceFactory.create(scoreCalculatorProvider);
      // LogConfig's @Inject constructor keeps nothing from the Context; its level is a static
      // field shared by every instance.
      this.logConfigProvider = NrCellInfoFactory.create(contextProvider);
      // Qualified because the imported ServiceFactory is the R one used for GsmServiceManager.
      this.speedtestServerFetcherProvider = DoubleCheck.provider(app.di2.ServiceFactory.create());
      this.targetLocatorProvider = DoubleCheck.provider(CheckFactory.getInstance());
      // Combines the location tracker, test manager, signal monitor, server fetcher and target
      // locator; targets() returns it.
      this.targetSelectorProvider = DoubleCheck.provider(ComponentFactory.create(locationTrackerProvider,
          testManagerProvider, signalMonitorProvider, speedtestServerFetcherProvider,
          targetLocatorProvider));
    }

    private void initializePermissions() {
      // Each step hands back to the head of the chain, which refers to the steps in turn.
      DelegateFactory<PermissionHandlerProvider> handlerDelegate = new DelegateFactory<>();
      // As in initializeCells, the field holds the delegate first, so each step captures the same
      // head.
      this.permissionHandlerProvider = handlerDelegate;
      // The autostart and alert request steps end the two chains; every other step also receives
      // the step it hands on to.
      Provider<AutostartRequestStep> autostartProvider = AutostartRequestStepFactory.create(
          permissionHandlerProvider, sdkConfigProvider, contextProvider, sharedPreferencesProvider);
      Provider<AlertRequestStep> alertRequestStepProvider = AlertRequestStepFactory.create(
          permissionHandlerProvider, sdkConfigProvider, contextProvider);
      // Foreground usage hands on to autostart, and background usage hands on to the alert request
      // step.
      Provider<UsagePermissionHandlerProvider> foregroundUsageProvider =
          ForegroundUsageHandlerProvider_Factory.create(permissionHandlerProvider, sdkConfigProvider,
              contextProvider, resultGraderProvider, autostartProvider);
      Provider<UsagePermissionHandlerProvider> backgroundUsageProvider =
          BackgroundUsageHandlerProvider_Factory.create(permissionHandlerProvider, sdkConfigProvider,
              contextProvider, resultGraderProvider, alertRequestStepProvider);
      Provider<AlertPermissionHandlerProvider> foregroundAlertProvider =
          ForegroundAlertHandlerProvider_Factory.create(permissionHandlerProvider, sdkConfigProvider,
              contextProvider, foregroundUsageProvider);
      Provider<AlertPermissionHandlerProvider> backgroundAlertProvider =
          BackgroundAlertHandlerProvider_Factory.create(permissionHandlerProvider, sdkConfigProvider,
              contextProvider, backgroundUsageProvider);
      // Foreground order, each step taking the next: post notification, alarm, background,
      // background location, battery, foreground alert, foreground usage, autostart.
      Provider<BatteryRequestStep> batteryStepProvider = Android9Handler_Factory.create(
          permissionHandlerProvider, sdkConfigProvider, contextProvider, foregroundAlertProvider);
      // The only step built without SdkConfig.
      Provider<BackgroundLocationRequestStep> backgroundLocationStepProvider =
          Android10Handler_Factory.create(permissionHandlerProvider, contextProvider, batteryStepProvider);
      Provider<BackgroundRequestStep> backgroundStepProvider = ScenarioOneFactory.create(
          permissionHandlerProvider, sdkConfigProvider, contextProvider, backgroundLocationStepProvider);
      Provider<AlarmRequestStep> alarmStepProvider = ScenarioTwoFactory.create(
          permissionHandlerProvider, sdkConfigProvider, contextProvider, backgroundStepProvider);
      Provider<PostNotificationRequestStep> postNotificationStepProvider = ScenarioThreeFactory.create(
          permissionHandlerProvider, sdkConfigProvider, contextProvider, alarmStepProvider);
      // The foreground head receives SdkConfig and all eight foreground steps.
      Provider<PermissionHandlerProvider> foregroundHandlerProvider = FullStepFactory.create(
          sdkConfigProvider, postNotificationStepProvider, alarmStepProvider, backgroundStepProvider,
          backgroundLocationStepProvider, batteryStepProvider, foregroundAlertProvider,
          foregroundUsageProvider, autostartProvider);
      // The background head receives SdkConfig plus background alert, background usage and the
      // alert request step.
      Provider<PermissionHandlerProvider> backgroundHandlerProvider = PolicyStepFactory.create(
          sdkConfigProvider, backgroundAlertProvider, backgroundUsageProvider, alertRequestStepProvider);
      // Closes the cycle last; CombinedStepFactory chooses between the two heads with SdkConfig. A
      // get() before this line throws IllegalStateException.
      DelegateFactory.setDelegate(handlerDelegate, CombinedStepFactory.create(sdkConfigProvider,
          foregroundHandlerProvider, backgroundHandlerProvider));
      // The singleton returned by getAlarmScheduler(), which the v1 and v2 wrappers also wrap.
      this.permissionManagerProvider = DoubleCheck.provider(PermissionManagerFactory.create(
          signalStoreProvider, permissionHandlerProvider, resultGraderProvider,
          mainThreadDispatcherProvider, mainSchedulerProvider));
    }

    private void initializeManagers() {
      // The imported R.ServiceFactory builds the GsmServiceManager from SdkConfig and the Context.
      this.gsmServiceManagerProvider = DoubleCheck.provider(ServiceFactory.create(sdkConfigProvider, contextProvider));
      // Bound as the v1 interface, as a @Binds of MeasurementManagerImpl would be.
      this.measurementManagerImplProvider = (Provider) DoubleCheck.provider(
          app.manager.MeasurementManagerFactory.create(gsmServiceManagerProvider,
              parseConfigManagerProvider, viewHandlerStackProvider, overlayFactoryProvider,
              signalMonitorProvider));
      // Receives the v1 manager provider, so it must follow that assignment.
      this.measurementSourceProvider = DoubleCheck.provider(MeasurementSourceFactory.create(
          localBroadcastManagerProvider, measurementManagerImplProvider));
      // HelperFactory.instance() supplies an unscoped CellFileRepository.
      this.cellFileRepositoryProvider = HelperFactory.instance();
      // The app.di4 factory, written fully qualified to keep it apart from the app.manager one
      // above.
      this.measurementManagerV2Provider = DoubleCheck.provider(
          app.di4.MeasurementManagerFactory.create(measurementManagerImplProvider,
              measurementSourceProvider, signalStoreProvider, testConfiguratorProvider,
              parseConfigManagerProvider, userSessionManagerProvider, cellFileRepositoryProvider));
      // Fully qualified because the imported SpeedtestManagerFactory is the app.di4 one used in
      // the next statement.
      this.speedtestManagerImplProvider = DoubleCheck.provider(
          app.manager.SpeedtestManagerFactory.create(gsmServiceManagerProvider,
              viewHandlerStackProvider, overlayFactoryProvider, testSchedulerProvider,
              testManagerProvider, testConfiguratorProvider, testTypeMapperProvider));
      // Passes fourteen providers, with logConfigProvider first and the speed test history
      // repository last.
      this.speedtestManagerV2Provider = DoubleCheck.provider(SpeedtestManagerFactory.newInstance(
          logConfigProvider, speedtestManagerImplProvider, filteredParseCheckSourceProvider,
          scoreCalculatorProvider, indoorManagerProvider, scriptRepositoryProvider,
          testTypeMapperProvider, resultGraderProvider, userSessionManagerProvider,
          testConfiguratorProvider, parseConfigManagerProvider, liveDataTransformationsProvider,
          signalStoreProvider, speedTestHistoryRepositoryProvider));
      this.userManagerImplProvider = DoubleCheck.provider(UserManagerFactory.create(
          userSessionManagerProvider, signalStoreProvider));
      // SessionClientFactory builds the PaymentTokenUploader from the session manager.
      this.paymentTokenUploaderProvider = DoubleCheck.provider(SessionClientFactory.create(userSessionManagerProvider));
      this.radioManagerProvider = DoubleCheck.provider(RadioManagerFactory.create());
      this.installationIdFetcherProvider = DoubleCheck.provider(InstallationIdFetcherFactory.create(
          parseConfigManagerProvider, userSessionManagerProvider));
      // Takes thirteen providers, including both schedulers, the installation ID fetcher and the
      // GSM service manager.
      this.liveControllerProvider = DoubleCheck.provider(LiveControllerFactory.create(
          parseConfigManagerProvider, localBroadcastManagerProvider, installationIdFetcherProvider,
          testManagerProvider, testSchedulerProvider, signalMonitorProvider, testConfiguratorProvider,
          userSessionManagerProvider, gsmServiceManagerProvider, mainThreadDispatcherProvider,
          sleeplessSchedulerProvider, liveDataTransformationsProvider, signalStoreProvider));
      // Unscoped; it needs the telephony info collector from initializeSignals.
      this.feedbackSenderProvider = FeedbackSenderFactory.create(contextProvider,
          parseConfigManagerProvider, telephonyInfoCollectorProvider, resultGraderProvider);
      // RunnerFactory yields the DalmeVikManager, which shares the sleepless scheduler.
      this.dalmeVikManagerProvider = DoubleCheck.provider(RunnerFactory.create(signalStoreProvider,
          parseConfigManagerProvider, testConfiguratorProvider, sleeplessSchedulerProvider));
      this.sdkFactoryProvider = DoubleCheck.provider((Provider<SdkFactory>) SdkFactory::new);
    }

    @Override
    public SignalStore getSignals() {
      return signalStoreProvider.get();
    }

    @Override
    public IPermissionManager getPermissionManager() {
      // Builds a new v2 wrapper on each call, around the one shared PermissionManager.
      return new app.di4.PermissionManager(permissionManagerProvider.get());
    }

    @Override
    public HttpUploadTest httpUploadTest() {
      // Each call gets fresh ThroughputStats and HttpResponseReader objects, so measurements from
      // separate tests never share counters.
      return new HttpUploadTest(new ThroughputStats(), new HttpResponseReader());
    }

    @Override
    public SharedPreferences getSharedPreferences() {
      return sharedPreferencesProvider.get();
    }

    @Override
    public StreamTester getStreamTester() {
      // Builds a new StreamTester on each call, while the ViewHandlerStack passed to it is the
      // component-wide singleton.
      return new StreamTester(contextProvider.get(), viewHandlerStackProvider.get());
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
      return localBroadcastManagerProvider.get();
    }

    @Override
    public SignalMonitor getSignalMonitor() {
      return signalMonitorProvider.get();
    }

    @Override
    public TelephonyRepository getTelephonyRepository() {
      return telephonyRepositoryProvider.get();
    }

    @Override
    public GsmServiceManager getGsmServiceManager() {
      return gsmServiceManagerProvider.get();
    }

    @Override
    public IRadioManager getRadioManager() {
      return radioManagerProvider.get();
    }

    @Override
    public SdkConfig getSdkConfig() {
      return sdkConfigProvider.get();
    }

    @Override
    public DatabaseManager getDatabase() {
      return databaseManagerProvider.get();
    }

    @Override
    public MeasurementExporter getMeasurementExporter() {
      return measurementExporterProvider.get();
    }

    @Override
    public LiteScannerMeasurementSender getTaskRunner() {
      // Returns the LiteScanner measurement sender singleton.
      return liteScannerMeasurementSenderProvider.get();
    }

    @Override
    public pl.rendator.sdk.v1.IMeasurementManager getMeasurementManager() {
      return measurementManagerImplProvider.get();
    }

    @Override
    public Scheduler getSleeplessScheduler() {
      return sleeplessSchedulerProvider.get();
    }

    @Override
    public TestConfigurator getReporter() {
      return testConfiguratorProvider.get();
    }

    @Override
    public DownloadSession downloadSession() {
      // A fresh session with its own ThroughputStats on every call.
      return new DownloadSession(new ThroughputStats());
    }

    @Override
    public FeedbackSender feedbackManager() {
      return feedbackSenderProvider.get();
    }

    @Override
    public LocationTracker getSessionStore() {
      // Returns the LocationTracker singleton built by BroadcastSyncFactory.
      return locationTrackerProvider.get();
    }

    @Override
    public LiteScanner getLiteScanner() {
      return usbLiteScannerProvider.get();
    }

    @Override
    public AutoSaveManager getClock() {
      // Returns the AutoSaveManager singleton, the same one the ExportScheduler wraps.
      return autoSaveManagerProvider.get();
    }

    @Override
    public AppSettings getAppSettings() {
      return appSettingsProvider.get();
    }

    @Override
    public ExportScheduler getExportScheduler() {
      return exportSchedulerProvider.get();
    }

    @Override
    public UdpPingTest latencyStats() {
      // A new UdpPingTest on every call, with no shared state from the graph.
      return new UdpPingTest();
    }

    @Override
    public Logger2 getLog() {
      // Asks the LoggerProvider on every call; checkNotNullFromComponent throws
      // NullPointerException if it returns null.
      return Preconditions.checkNotNullFromComponent(loggerProvider.getLogger());
    }

    @Override
    public LokiLogger getLokiLogger() {
      return lokiLoggerProvider.get();
    }

    @Override
    public pl.rendator.sdk.v2.IMeasurementManager getMeasurementManagerV2() {
      return measurementManagerV2Provider.get();
    }

    @Override
    public DalmeVikManager getAnalytics() {
      return dalmeVikManagerProvider.get();
    }

    @Override
    public pl.rendator.sdk.v1.ISpeedtestManager getSpeedtestManager() {
      return speedtestManagerImplProvider.get();
    }

    @Override
    public ParseConfigManager getConfigManager() {
      return parseConfigManagerProvider.get();
    }

    @Override
    public Void getVoid() {
      // Java evaluates the arguments left to right, so every signal singleton, and the
      // AppDatabase, is created before provideVoid runs. SimDataSignal is not cached, so each call
      // builds a new one.
      return signalModule.provideVoid(registrationSignalProvider.get(), activityTrackerProvider.get(),
          signalMonitorProvider.get(), connectivitySignalProvider.get(),
          cellSignalRegistrarProvider.get(), signalStrengthMonitorProvider.get(),
          new SimDataSignal(telephonyRepositoryProvider.get(), signalStoreProvider.get(),
              liveDataTransformationsProvider.get()),
          networkTypeSignalProvider.get(), batterySignalProviderProvider.get(),
          appDatabaseProvider.get(), dataConnectionSignalProvider.get());
    }

    @Override
    public Context getContext() {
      return contextProvider.get();
    }

    @Override
    public TargetSelector targets() {
      return targetSelectorProvider.get();
    }

    @Override
    public TcpLatencyTest tcpLatencyTest() {
      return new TcpLatencyTest();
    }

    @Override
    public Accessor accessor() {
      // The cast is needed because cachedAccessorProvider is raw.
      return (Accessor) cachedAccessorProvider.get();
    }

    @Override
    public PaymentManager getPaymentManager() {
      return paymentTokenUploaderProvider.get();
    }

    @Override
    public PermissionManager getAlarmScheduler() {
      // The same PermissionManager singleton that getPermissionManager() and
      // getPermissionManagerV1() wrap.
      return permissionManagerProvider.get();
    }

    @Override
    public pl.rendator.sdk.v2.ISpeedtestManager getSpeedtestManagerV2() {
      return speedtestManagerV2Provider.get();
    }

    @Override
    public LoopingScheduler loopingScheduler() {
      return loopingSchedulerProvider.get();
    }

    @Override
    public UploadSession uploadSession() {
      return new UploadSession(new ThroughputStats());
    }

    @Override
    public SdkFactory getSdkFactory() {
      return sdkFactoryProvider.get();
    }

    @Override
    public pl.rendator.sdk.v1.IPermissionManager getPermissionManagerV1() {
      // Builds a new v1 wrapper on each call, around the same PermissionManager.
      return new PermissionManagerImpl(permissionManagerProvider.get());
    }

    @Override
    public LiveController getNetworkState() {
      return liveControllerProvider.get();
    }

    @Override
    public SharedPreferences getPreferences() {
      // Returns the same SharedPreferences as getSharedPreferences().
      return sharedPreferencesProvider.get();
    }

    @Override
    public TestScheduler getTestScheduler() {
      return testSchedulerProvider.get();
    }

    @Override
    public MainThreadDispatcher getUserTracker() {
      // Returns the MainThreadDispatcher singleton.
      return mainThreadDispatcherProvider.get();
    }

    @Override
    public PingSession pingSession() {
      // A new PingSession on each call.
      return new PingSession();
    }

    @Override
    public TestManager getTestManager() {
      return testManagerProvider.get();
    }

    @Override
    public IUserManager getUserManager() {
      return userManagerImplProvider.get();
    }

    @Override
    public HttpDownloadTest httpDownloadTest() {
      return new HttpDownloadTest(new ThroughputStats(), new HttpResponseReader());
    }

    @Override
    public ConditionParser conditionParser() {
      // A new parser on each call, built on the shared SignalStore.
      return new ConditionParser(signalStoreProvider.get());
    }
  }
}
