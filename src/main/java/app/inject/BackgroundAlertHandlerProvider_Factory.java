/*
 * Dagger factory for the background-chain AlertPermissionHandlerProvider. Each get() resolves
 * config, context and the usage provider that acts as its fallback, then builds a fresh alert
 * provider through PermissionHandlersModule. Because the alert provider falls back to the usage
 * provider, a request for USAGE that reaches it still gets a handler.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.di.SdkConfig;

public final class BackgroundAlertHandlerProvider_Factory implements Factory<AlertPermissionHandlerProvider> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UsagePermissionHandlerProvider> usageHandlerProvider;

  public BackgroundAlertHandlerProvider_Factory(
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider,
      Provider<Context> contextProvider,
      Provider<UsagePermissionHandlerProvider> usageHandlerProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.usageHandlerProvider = usageHandlerProvider;
  }

  @Override
  public AlertPermissionHandlerProvider get() {
    // The handler provider is forwarded unresolved, which keeps the cycle between the chain head
    // and its members from being built eagerly.
    return provideBackgroundAlertHandler(handlerProvider, settingsProvider.get(), contextProvider.get(), usageHandlerProvider.get());
  }

  public static BackgroundAlertHandlerProvider_Factory create(
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider,
      Provider<Context> contextProvider,
      Provider<UsagePermissionHandlerProvider> usageHandlerProvider) {
    // Static entry used by generated component code to keep the providers.
    return new BackgroundAlertHandlerProvider_Factory(handlerProvider, settingsProvider, contextProvider, usageHandlerProvider);
  }

  public static AlertPermissionHandlerProvider provideBackgroundAlertHandler(
      Provider<PermissionHandlerProvider> handlerProvider, SdkConfig cfg, Context ctx,
      UsagePermissionHandlerProvider fallback) {
    // Throws when the module method returns null, so the binding never yields null.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideBackgroundAlertHandler(handlerProvider, cfg, ctx, fallback));
  }
}
