/*
 * Produces a BackgroundRequestStep for Dagger. get() resolves the SdkConfig, the Context and the
 * BackgroundLocationRequestStep right away, but passes the PermissionHandlerProvider provider
 * unresolved to provideAndroid12Handler.
 */
package app.inject;

import android.content.Context;

import app.di.SdkConfig;
import app.permission.flow.BackgroundLocationRequestStep;
import app.permission.flow.BackgroundRequestStep;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the BackgroundRequestStep through PermissionHandlersModule.provideAndroid12Handler, with
 * a BackgroundLocationRequestStep passed after the context.
 */
public final class ScenarioOneFactory implements Factory<BackgroundRequestStep> {
  /**
   * Left unresolved so the handler provider is looked up only when its receiver calls get().
   * Resolving it in get() would obtain that provider as soon as this step is requested.
   */
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<BackgroundLocationRequestStep> alertStepProvider;

  public ScenarioOneFactory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<BackgroundLocationRequestStep> alertStepProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.alertStepProvider = alertStepProvider;
  }

  @Override
  public BackgroundRequestStep get() {
    // Three of the four dependencies are fetched here, so each request for a BackgroundRequestStep
    // also obtains a BackgroundLocationRequestStep from alertStepProvider.
    return provideScenarioOne(handlerProvider, settingsProvider.get(), contextProvider.get(), alertStepProvider.get());
  }

  public static ScenarioOneFactory create(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<BackgroundLocationRequestStep> alertStepProvider) {
    return new ScenarioOneFactory(handlerProvider, settingsProvider, contextProvider, alertStepProvider);
  }

  public static BackgroundRequestStep provideScenarioOne(
      Provider<PermissionHandlerProvider> handlerProvider, SdkConfig settings, Context context,
      BackgroundLocationRequestStep alertStep) {
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideAndroid12Handler(handlerProvider, settings, context, alertStep));
  }
}
