/*
 * Supplies a PermissionHandlerProvider by passing the SdkConfig and eight step or handler
 * providers to PermissionHandlersModule.provideForegroundHandler. Only the SdkConfig is resolved
 * inside get(). The request steps and the two scenario providers are passed as Provider objects,
 * so none of them is built when this factory is called, and the module method decides which ones
 * to resolve. create and the constructor only store the providers. provideFullStep can be called
 * directly by code that already holds a resolved SdkConfig.
 */
package app.inject;

import app.di.SdkConfig;
import app.permission.flow.AlarmRequestStep;
import app.permission.flow.AutostartRequestStep;
import app.permission.flow.BackgroundLocationRequestStep;
import app.permission.flow.BackgroundRequestStep;
import app.permission.flow.BatteryRequestStep;
import app.permission.flow.PostNotificationRequestStep;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FullStepFactory implements Factory<PermissionHandlerProvider> {
  private final Provider<SdkConfig> settingsProvider;

  private final Provider<PostNotificationRequestStep> postNotificationStepProvider;

  private final Provider<AlarmRequestStep> alarmStepProvider;

  private final Provider<BackgroundRequestStep> backgroundStepProvider;

  /**
   * Holds a BackgroundLocationRequestStep provider, which reaches provideForegroundHandler as the
   * fifth argument, between the background and battery steps.
   */
  private final Provider<BackgroundLocationRequestStep> alertStepProvider;

  private final Provider<BatteryRequestStep> batteryStepProvider;

  private final Provider<AlertPermissionHandlerProvider> scenariosProvider;

  private final Provider<UsagePermissionHandlerProvider> alternativeScenariosProvider;

  /**
   * autostartProvider comes last in every signature here, after the two scenario providers rather
   * than next to the other request steps.
   */
  private final Provider<AutostartRequestStep> autostartProvider;

  public FullStepFactory(Provider<SdkConfig> settingsProvider,
      Provider<PostNotificationRequestStep> postNotificationStepProvider,
      Provider<AlarmRequestStep> alarmStepProvider,
      Provider<BackgroundRequestStep> backgroundStepProvider,
      Provider<BackgroundLocationRequestStep> alertStepProvider,
      Provider<BatteryRequestStep> batteryStepProvider,
      Provider<AlertPermissionHandlerProvider> scenariosProvider,
      Provider<UsagePermissionHandlerProvider> alternativeScenariosProvider,
      Provider<AutostartRequestStep> autostartProvider) {
    this.settingsProvider = settingsProvider;
    this.postNotificationStepProvider = postNotificationStepProvider;
    this.alarmStepProvider = alarmStepProvider;
    this.backgroundStepProvider = backgroundStepProvider;
    this.alertStepProvider = alertStepProvider;
    this.batteryStepProvider = batteryStepProvider;
    this.scenariosProvider = scenariosProvider;
    this.alternativeScenariosProvider = alternativeScenariosProvider;
    this.autostartProvider = autostartProvider;
  }

  @Override
  public PermissionHandlerProvider get() {
    // provideForegroundHandler is called again on every get(); whether that yields a fresh
    // provider or a shared one is decided by the module method.
    return provideFullStep(settingsProvider.get(), postNotificationStepProvider, alarmStepProvider, backgroundStepProvider, alertStepProvider, batteryStepProvider, scenariosProvider, alternativeScenariosProvider, autostartProvider);
  }

  public static FullStepFactory create(Provider<SdkConfig> settingsProvider,
      Provider<PostNotificationRequestStep> postNotificationStepProvider,
      Provider<AlarmRequestStep> alarmStepProvider,
      Provider<BackgroundRequestStep> backgroundStepProvider,
      Provider<BackgroundLocationRequestStep> alertStepProvider,
      Provider<BatteryRequestStep> batteryStepProvider,
      Provider<AlertPermissionHandlerProvider> scenariosProvider,
      Provider<UsagePermissionHandlerProvider> alternativeScenariosProvider,
      Provider<AutostartRequestStep> autostartProvider) {
    return new FullStepFactory(settingsProvider, postNotificationStepProvider, alarmStepProvider, backgroundStepProvider, alertStepProvider, batteryStepProvider, scenariosProvider, alternativeScenariosProvider, autostartProvider);
  }

  public static PermissionHandlerProvider provideFullStep(SdkConfig settings,
      Provider<PostNotificationRequestStep> postNotificationStep,
      Provider<AlarmRequestStep> alarmStep, Provider<BackgroundRequestStep> backgroundStep,
      Provider<BackgroundLocationRequestStep> alertStep, Provider<BatteryRequestStep> batteryStep,
      Provider<AlertPermissionHandlerProvider> scenarios,
      Provider<UsagePermissionHandlerProvider> alternativeScenarios,
      Provider<AutostartRequestStep> autostart) {
    // checkNotNullFromProvides returns a non-null value unchanged and throws a
    // NullPointerException otherwise, so this factory hands out a PermissionHandlerProvider or
    // fails.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideForegroundHandler(settings, postNotificationStep, alarmStep, backgroundStep, alertStep, batteryStep, scenarios, alternativeScenarios, autostart));
  }
}
