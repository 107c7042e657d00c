/*
 * Produces a PostNotificationRequestStep from provideAndroid14Handler. Each get() resolves the
 * settings, the Context and the AlarmRequestStep, and forwards only the PermissionHandlerProvider
 * as a still-unresolved provider.
 */
package app.inject;

import android.content.Context;

import app.di.SdkConfig;
import app.permission.flow.AlarmRequestStep;
import app.permission.flow.PostNotificationRequestStep;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the PostNotificationRequestStep through provideAndroid14Handler, with an AlarmRequestStep
 * as its last step. Together the three scenario factories link PostNotification, then Alarm, then
 * Background, then BackgroundLocation.
 */
public final class ScenarioThreeFactory implements Factory<PostNotificationRequestStep> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  /**
   * Because this is resolved in get(), obtaining the PostNotificationRequestStep also obtains an
   * AlarmRequestStep. When ScenarioTwoFactory and ScenarioOneFactory are the bound factories, that
   * in turn obtains a BackgroundRequestStep and then a BackgroundLocationRequestStep.
   */
  private final Provider<AlarmRequestStep> lastStepProvider;

  public ScenarioThreeFactory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<AlarmRequestStep> lastStepProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.lastStepProvider = lastStepProvider;
  }

  @Override
  public PostNotificationRequestStep get() {
    return provideScenarioThree(handlerProvider, settingsProvider.get(), contextProvider.get(), lastStepProvider.get());
  }

  /**
   * Has the same effect as the constructor: it only stores the four providers and resolves none of
   * them.
   */
  public static ScenarioThreeFactory create(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<AlarmRequestStep> lastStepProvider) {
    return new ScenarioThreeFactory(handlerProvider, settingsProvider, contextProvider, lastStepProvider);
  }

  /**
   * Public and static, so code that already holds resolved settings, a context and a last step can
   * get the step without a factory instance.
   */
  public static PostNotificationRequestStep provideScenarioThree(
      Provider<PermissionHandlerProvider> handlerProvider, SdkConfig settings, Context context,
      AlarmRequestStep lastStep) {
    // Throws if provideAndroid14Handler returns null.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideAndroid14Handler(handlerProvider, settings, context, lastStep));
  }
}
