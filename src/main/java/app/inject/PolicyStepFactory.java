/*
 * Supplies a PermissionHandlerProvider by resolving the SdkConfig in get() and passing it to
 * PermissionHandlersModule.provideBackgroundHandler. It also passes unresolved providers for the
 * alert and usage scenario handlers and for an AlertRequestStep. checkNotNullFromProvides then
 * makes a null result throw instead of being returned.
 */
package app.inject;

import app.di.SdkConfig;
import app.permission.alert.AlertRequestStep;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PolicyStepFactory implements Factory<PermissionHandlerProvider> {
  private final Provider<SdkConfig> settingsProvider;

  private final Provider<AlertPermissionHandlerProvider> scenariosProvider;

  private final Provider<UsagePermissionHandlerProvider> alternativeScenariosProvider;

  /**
   * Kept as a Provider, so the AlertRequestStep, which itself takes a Provider for its next step,
   * is built only if provideBackgroundHandler calls get() on it.
   */
  private final Provider<AlertRequestStep> alertStepProvider;

  public PolicyStepFactory(Provider<SdkConfig> settingsProvider,
      Provider<AlertPermissionHandlerProvider> scenariosProvider,
      Provider<UsagePermissionHandlerProvider> alternativeScenariosProvider,
      Provider<AlertRequestStep> alertStepProvider) {
    this.settingsProvider = settingsProvider;
    this.scenariosProvider = scenariosProvider;
    this.alternativeScenariosProvider = alternativeScenariosProvider;
    this.alertStepProvider = alertStepProvider;
  }

  @Override
  public PermissionHandlerProvider get() {
    // settingsProvider is the only dependency resolved here; the other three are handed over as
    // providers.
    return providePolicyStep(settingsProvider.get(), scenariosProvider, alternativeScenariosProvider, alertStepProvider);
  }

  public static PolicyStepFactory create(Provider<SdkConfig> settingsProvider,
      Provider<AlertPermissionHandlerProvider> scenariosProvider,
      Provider<UsagePermissionHandlerProvider> alternativeScenariosProvider,
      Provider<AlertRequestStep> alertStepProvider) {
    return new PolicyStepFactory(settingsProvider, scenariosProvider, alternativeScenariosProvider, alertStepProvider);
  }

  public static PermissionHandlerProvider providePolicyStep(SdkConfig settings,
      Provider<AlertPermissionHandlerProvider> scenarios,
      Provider<UsagePermissionHandlerProvider> alternativeScenarios,
      Provider<AlertRequestStep> alertStep) {
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideBackgroundHandler(settings, scenarios, alternativeScenarios, alertStep));
  }
}
