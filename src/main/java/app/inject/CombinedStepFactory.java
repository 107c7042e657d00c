/*
 * Supplies a PermissionHandlerProvider by resolving the SdkConfig on each get() and handing it,
 * with two still-unresolved PermissionHandlerProvider providers, to
 * PermissionHandlersModule.provideHandler. checkNotNullFromProvides turns a null result from that
 * method into an exception rather than returning it.
 */
package app.inject;

import app.di.SdkConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CombinedStepFactory implements Factory<PermissionHandlerProvider> {
  private final Provider<SdkConfig> settingsProvider;

  private final Provider<PermissionHandlerProvider> scenariosProvider;

  /**
   * This has the same type as scenariosProvider, so swapping the two in the constructor or in
   * create still compiles. Only the argument order decides which one reaches provideHandler second
   * and which third.
   */
  private final Provider<PermissionHandlerProvider> scenariosAndPolicyProvider;

  public CombinedStepFactory(Provider<SdkConfig> settingsProvider,
      Provider<PermissionHandlerProvider> scenariosProvider,
      Provider<PermissionHandlerProvider> scenariosAndPolicyProvider) {
    this.settingsProvider = settingsProvider;
    this.scenariosProvider = scenariosProvider;
    this.scenariosAndPolicyProvider = scenariosAndPolicyProvider;
  }

  @Override
  public PermissionHandlerProvider get() {
    return provideCombinedStep(settingsProvider.get(), scenariosProvider, scenariosAndPolicyProvider);
  }

  public static CombinedStepFactory create(Provider<SdkConfig> settingsProvider,
      Provider<PermissionHandlerProvider> scenariosProvider,
      Provider<PermissionHandlerProvider> scenariosAndPolicyProvider) {
    return new CombinedStepFactory(settingsProvider, scenariosProvider, scenariosAndPolicyProvider);
  }

  public static PermissionHandlerProvider provideCombinedStep(SdkConfig settings,
      Provider<PermissionHandlerProvider> scenarios,
      Provider<PermissionHandlerProvider> scenariosAndPolicy) {
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideHandler(settings, scenarios, scenariosAndPolicy));
  }
}
