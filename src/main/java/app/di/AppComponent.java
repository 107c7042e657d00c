/*
 * Dagger component interface that exposes the app's singleton dependency graph to code that cannot
 * use constructor injection. Dagger generates the implementation at build time from the listed
 * modules plus two component dependencies, CellInfoSource and LoggerProvider, whose provision
 * methods become bindings here. Each abstract method is a provision method: callers get an
 * instance by calling it on the built component, and singleton-scoped bindings are shared across
 * all such calls on the same component instance.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.Component;

import javax.inject.Named;
import javax.inject.Singleton;

import app.dalmevik.DalmeVikManager;
import app.config.TestConfigurator;
import app.config2.LogConfig;
import app.di.storage.LiteScannerMeasurementSender;
import app.di2.TargetSelector;
import app.di3.DatabaseManager;
import app.di3.DatabaseModule;
import app.di3.MeasurementExporter;
import app.factories.CellDependenciesModule;
import app.inject.PermissionHandlersModule;
import app.livedata.MainThreadDispatcher;
import app.log.loki.LokiLogger;
import app.manager.ManagerModule;
import app.provider.CellInfoSource;
import app.reflect.Accessor;
import app.reflect.AccessorModule;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.location.LocationTracker;
import app.slot.SlotModule;
import app.telephony2.TelephonyRepository;
import app.speedtest.HttpDownloadTest;
import app.speedtest.HttpUploadTest;
import app.speedtest.TcpLatencyTest;
import app.speedtest.UdpPingTest;
import app.transfer.DownloadSession;
import app.transfer.PingSession;
import app.transfer.UploadSession;
import condition.ConditionParser;
import export.AppSettings;
import export.AutoSaveManager;
import export.ExportScheduler;
import live2.LiveController;
import net.dalvetix.StreamTester;
import permission.PermissionManager;
import testmanager.TestManager;

import pl.rendator.rfcore.scheduler.LoopingScheduler;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.IMeasurementManager;
import pl.rendator.sdk.v1.ISpeedtestManager;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v2.IPermissionManager;
import pl.rendator.sdk.v2.IRadioManager;
import pl.rendator.sdk.v2.PaymentManager;
import pl.rendator.sdk.v2.litescanner.LiteScanner;

/**
 * Singleton lets bindings with the same scope live once per component instance; building the
 * component twice gives two separate sets of singletons.
 */
@Singleton
@Component(
        dependencies = {
                CellInfoSource.class,
                LoggerProvider.class
        },
        modules = {
                AppModule.class,
                SchedulerModule.class,
                AccessorModule.class,
                SlotModule.class,
                CellDependenciesModule.class,
                PermissionHandlersModule.class,
                ManagerModule.class,
                SignalModule.class,
                DatabaseModule.class
        }
)
public interface AppComponent {
    SignalStore getSignals();

    IPermissionManager getPermissionManager();

    HttpUploadTest httpUploadTest();

    // Both getSharedPreferences and getPreferences return the same unqualified type, so Dagger
    // serves them from the same SharedPreferences binding.
    SharedPreferences getSharedPreferences();

    StreamTester getStreamTester();

    LocalBroadcastManager getLocalBroadcastManager();

    SignalMonitor getSignalMonitor();

    TelephonyRepository getTelephonyRepository();

    GsmServiceManager getGsmServiceManager();

    IRadioManager getRadioManager();

    SdkConfig getSdkConfig();

    DatabaseManager getDatabase();

    MeasurementExporter getMeasurementExporter();

    LiteScannerMeasurementSender getTaskRunner();

    IMeasurementManager getMeasurementManager();

    // The qualifier picks the Scheduler binding named SLEEPLESS, which is separate from any
    // unqualified Scheduler binding.
    @Named("SLEEPLESS")
    Scheduler getSleeplessScheduler();

    // Dagger matches provision methods by return type and qualifier only, so this yields the
    // TestConfigurator binding whatever the method is called; the same holds for the other methods
    // here whose names differ from their types.
    TestConfigurator getReporter();

    DownloadSession downloadSession();

    FeedbackSender feedbackManager();

    LocationTracker getSessionStore();

    LiteScanner getLiteScanner();

    AutoSaveManager getClock();

    AppSettings getAppSettings();

    ExportScheduler getExportScheduler();

    UdpPingTest latencyStats();

    Logger2 getLog();

    LokiLogger getLokiLogger();


    // Fully qualified because the v1 and v2 packages both define an IMeasurementManager; the two
    // resolve to separate bindings.
    pl.rendator.sdk.v2.IMeasurementManager getMeasurementManagerV2();

    DalmeVikManager getAnalytics();

    ISpeedtestManager getSpeedtestManager();

    ParseConfigManager getConfigManager();

    // Void has no instance other than null, and the Nullable mark lets Dagger accept a binding
    // that supplies null.
    @Nullable
    Void getVoid();

    Context getContext();

    TargetSelector targets();

    TcpLatencyTest tcpLatencyTest();

    Accessor accessor();

    PaymentManager getPaymentManager();

    PermissionManager getAlarmScheduler();

    pl.rendator.sdk.v2.ISpeedtestManager getSpeedtestManagerV2();

    LoopingScheduler loopingScheduler();

    UploadSession uploadSession();

    SdkFactory getSdkFactory();

    // The v1 permission manager; getPermissionManager above returns the v2 interface, a different
    // binding.
    pl.rendator.sdk.v1.IPermissionManager getPermissionManagerV1();

    LiveController getNetworkState();

    // Same binding as getSharedPreferences, since no qualifier separates the two.
    SharedPreferences getPreferences();

    TestScheduler getTestScheduler();

    MainThreadDispatcher getUserTracker();

    PingSession pingSession();

    TestManager getTestManager();

    IUserManager getUserManager();

    HttpDownloadTest httpDownloadTest();

    ConditionParser conditionParser();
}
