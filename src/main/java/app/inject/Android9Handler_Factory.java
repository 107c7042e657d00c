/*
 * Dagger factory for BatteryRequestStep. On every get() it resolves the settings, context and
 * alert-provider dependencies, calls the module method that builds a BatteryRequestStep with that
 * alert provider as its fallback, and returns the new, uncached instance.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.di.SdkConfig;
import app.permission.flow.BatteryRequestStep;

public final class Android9Handler_Factory implements Factory<BatteryRequestStep> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AlertPermissionHandlerProvider> alertHandlerProvider;

  public Android9Handler_Factory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<AlertPermissionHandlerProvider> alertHandlerProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.alertHandlerProvider = alertHandlerProvider;
  }

  @Override
  public BatteryRequestStep get() {
    // Every dependency except the handler provider is resolved now. The handler provider is
    // forwarded as a Provider so that the chain head is looked up only when the step needs it.
    return provideAndroid9Handler(handlerProvider, settingsProvider.get(), contextProvider.get(), alertHandlerProvider.get());
  }

  public static Android9Handler_Factory create(
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider,
      Provider<Context> contextProvider,
      Provider<AlertPermissionHandlerProvider> alertHandlerProvider) {
    // Static entry used by generated component code.
    return new Android9Handler_Factory(handlerProvider, settingsProvider, contextProvider, alertHandlerProvider);
  }

  public static BatteryRequestStep provideAndroid9Handler(
      Provider<PermissionHandlerProvider> handlerProvider, SdkConfig cfg, Context ctx,
      AlertPermissionHandlerProvider fallback) {
    // Delegates to the module method whose return type is BatteryRequestStep. A null result is
    // turned into an exception rather than handed on.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideAndroid11Handler(handlerProvider, cfg, ctx, fallback));
  }
}
