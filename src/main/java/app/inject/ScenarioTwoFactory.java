/*
 * Produces an AlarmRequestStep from provideAndroid13Handler. On each get() it resolves the
 * SdkConfig, the Context and the BackgroundRequestStep, and hands the PermissionHandlerProvider on
 * as an unresolved provider.
 */
package app.inject;

import android.content.Context;

import app.di.SdkConfig;
import app.permission.flow.AlarmRequestStep;
import app.permission.flow.BackgroundRequestStep;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the AlarmRequestStep through provideAndroid13Handler, with a BackgroundRequestStep as its
 * last step.
 */
public final class ScenarioTwoFactory implements Factory<AlarmRequestStep> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  /**
   * Provides the step passed to provideAndroid13Handler as its fourth argument; unlike
   * handlerProvider, it is resolved eagerly in get().
   */
  private final Provider<BackgroundRequestStep> lastStepProvider;

  public ScenarioTwoFactory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<BackgroundRequestStep> lastStepProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.lastStepProvider = lastStepProvider;
  }

  @Override
  public AlarmRequestStep get() {
    // handlerProvider is passed as it is, so its get() is left to whoever receives it.
    return provideScenarioTwo(handlerProvider, settingsProvider.get(), contextProvider.get(), lastStepProvider.get());
  }

  public static ScenarioTwoFactory create(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<BackgroundRequestStep> lastStepProvider) {
    return new ScenarioTwoFactory(handlerProvider, settingsProvider, contextProvider, lastStepProvider);
  }

  public static AlarmRequestStep provideScenarioTwo(
      Provider<PermissionHandlerProvider> handlerProvider, SdkConfig settings, Context context,
      BackgroundRequestStep lastStep) {
    // A null from provideAndroid13Handler becomes a NullPointerException here, so get() either
    // returns a non-null AlarmRequestStep or throws.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideAndroid13Handler(handlerProvider, settings, context, lastStep));
  }
}
