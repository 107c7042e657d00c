package pl.rendator.sdk;

import android.app.Application;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.analytics.DaggerAnalyticsComponent;
import app.di.AppComponent;
import app.di.AppModule;
import app.di.ParseConfigManager;
import app.di.SdkConfig;
import app.logging.di.DaggerLoggerComponent;
import app.registry.Components;
import app.registry.ParseHelper;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v2.IMeasurementManager;
import pl.rendator.sdk.v2.IPermissionManager;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.PaymentManager;
import scheduler.mode.SchedulerModeSource;

/**
 * The SDK's entry point. init builds the component once for the process; every manager handed out
 * here comes from that one component.
 */
@Singleton
public class SdkFactory {

    @Inject
    public SdkFactory() {
    }

    /**
     * Call once, from Application.onCreate, before any other SDK call.
     */
    public static void init(Application application, boolean debug, SchedulerStrategy schedulerStrategy) {
        SdkConfig.Builder builder = new SdkConfig.Builder()
                .readAppInfo(application)
                .setDebug(debug);
        // The public strategy names the same modes as the scheduler's execution modes.
        builder.setScheduleMode(SchedulerModeSource.ExecutionMode.valueOf(schedulerStrategy.name()));
        AppModule appModule = new AppModule(application, builder.build());

        Components.init(application,
                appModule,
                DaggerAnalyticsComponent.builder().setModule(appModule).build(),
                DaggerLoggerComponent.builder().build());

        // What runs for the whole process: the built-in targets, the session, the live updates,
        // the battery uploads, the scanner's uploads and a test loop saved before a restart.
        AppComponent component = Components.component;
        ParseHelper.initParse(application);
        Target.init();
        component.getConfigManager().init();
        component.getNetworkState().start();
        component.getAnalytics().scheduleBatteryUpload();
        component.getTaskRunner().observeMeasurementCount();
        component.getTestScheduler().restore();
    }

    public static SdkFactory getInstance() {
        return Components.component.getSdkFactory();
    }

    public IPermissionManager getPermissionManagerV2() {
        return Components.component.getPermissionManager();
    }

    public PaymentManager getPaymentManager() {
        return Components.component.getPaymentManager();
    }

    public ISpeedtestManager getSpeedtestManagerV2() {
        return Components.component.getSpeedtestManagerV2();
    }

    public IMeasurementManager getMeasurementManagerV2() {
        return Components.component.getMeasurementManagerV2();
    }

    public IUserManager getUserManager() {
        return Components.component.getUserManager();
    }

    public String getVersionName() {
        return Components.component.getSdkConfig().getSdkVersionName();
    }

    /**
     * Null until the first live update has fetched the id from the backend.
     */
    public String getLiveId() {
        return Components.component.getNetworkState().getLiveId();
    }

    public boolean shouldShowEula() {
        return ParseConfigManager.needsEula();
    }

    /**
     * Declining leaves the EULA pending, so it is shown again.
     */
    public void acceptEula(boolean isAccepted) {
        if (isAccepted) {
            ParseConfigManager.markEulaAccepted();
        }
    }
}
