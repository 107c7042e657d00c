/*
 * Creates AutostartRequestStep instances for Dagger. Each get() resolves the SdkConfig, the
 * Context and the SharedPreferences and builds a new step through newInstance, while the next-step
 * provider is passed on unresolved.
 */
package app.permission.flow;

import android.content.Context;
import android.content.SharedPreferences;

import app.di.SdkConfig;
import app.inject.PermissionHandlerProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutostartRequestStepFactory implements Factory<AutostartRequestStep> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public AutostartRequestStepFactory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AutostartRequestStep get() {
    // Every call creates a separate AutostartRequestStep, because newInstance always calls the
    // constructor.
    return newInstance(handlerProvider, settingsProvider.get(), contextProvider.get(), preferencesProvider.get());
  }

  public static AutostartRequestStepFactory create(
      Provider<PermissionHandlerProvider> handlerProvider, Provider<SdkConfig> settingsProvider,
      Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider) {
    // create only stores the providers; nothing is resolved until get().
    return new AutostartRequestStepFactory(handlerProvider, settingsProvider, contextProvider, preferencesProvider);
  }

  /**
   * No null check is needed, because the result comes straight from a constructor call.
   */
  public static AutostartRequestStep newInstance(Provider<PermissionHandlerProvider> next,
      SdkConfig message, Context context, SharedPreferences preferences) {
    return new AutostartRequestStep(next, message, context, preferences);
  }
}
