/*
 * Creates AlertRequestStep instances for Dagger. get() resolves the SdkConfig and the Context and
 * calls the injectable constructor through newInstance. The next-step provider is passed
 * unresolved, so it is not resolved when the step is created.
 */
package app.permission.alert;

import android.content.Context;

import app.di.SdkConfig;
import app.inject.PermissionHandlerProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlertRequestStepFactory implements Factory<AlertRequestStep> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  public AlertRequestStepFactory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AlertRequestStep get() {
    return newInstance(handlerProvider, settingsProvider.get(), contextProvider.get());
  }

  public static AlertRequestStepFactory create(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider) {
    return new AlertRequestStepFactory(handlerProvider, settingsProvider, contextProvider);
  }

  /**
   * Unlike the module-backed factories, there is no null check here, because a constructor call
   * cannot return null.
   */
  public static AlertRequestStep newInstance(Provider<PermissionHandlerProvider> handler,
      SdkConfig message, Context context) {
    return new AlertRequestStep(handler, message, context);
  }
}
