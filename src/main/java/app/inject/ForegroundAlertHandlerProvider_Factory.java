/*
 * Dagger factory for the foreground-chain AlertPermissionHandlerProvider. Each get() resolves
 * config, context and the foreground usage provider used as fallback, then builds a new alert
 * provider via PermissionHandlersModule. The handler provider passes through untouched, so the
 * head of the chain is only looked up later, on demand.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.di.SdkConfig;

public final class ForegroundAlertHandlerProvider_Factory implements Factory<AlertPermissionHandlerProvider> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UsagePermissionHandlerProvider> usageHandlerProvider;

  public ForegroundAlertHandlerProvider_Factory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<UsagePermissionHandlerProvider> usageHandlerProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.usageHandlerProvider = usageHandlerProvider;
  }

  @Override
  public AlertPermissionHandlerProvider get() {
    // Dependencies are resolved at every get(), so each call also creates a new fallback usage
    // provider through its own provider.
    return provideForegroundAlertHandler(handlerProvider, settingsProvider.get(), contextProvider.get(), usageHandlerProvider.get());
  }

  public static ForegroundAlertHandlerProvider_Factory create(
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider,
      Provider<Context> contextProvider,
      Provider<UsagePermissionHandlerProvider> usageHandlerProvider) {
    // Static entry used by generated component code to keep the providers for later get() calls.
    return new ForegroundAlertHandlerProvider_Factory(handlerProvider, settingsProvider, contextProvider, usageHandlerProvider);
  }

  public static AlertPermissionHandlerProvider provideForegroundAlertHandler(
      Provider<PermissionHandlerProvider> handlerProvider, SdkConfig cfg, Context ctx,
      UsagePermissionHandlerProvider fallback) {
    // Guards the module result, throwing rather than returning null.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideForegroundAlertHandler(handlerProvider, cfg, ctx, fallback));
  }
}
