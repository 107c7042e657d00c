/*
 * Dagger factory for the foreground-chain UsagePermissionHandlerProvider. Each get() resolves
 * config, context, the ResultGrader and the AutostartRequestStep that closes the foreground chain
 * as its fallback, then builds a new provider through PermissionHandlersModule. Types other than
 * USAGE therefore end at the autostart step when they reach this provider.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.di.SdkConfig;
import app.permission.flow.AutostartRequestStep;
import scoring.ResultGrader;

public final class ForegroundUsageHandlerProvider_Factory implements Factory<UsagePermissionHandlerProvider> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ResultGrader> requesterProvider;

  private final Provider<AutostartRequestStep> legacyHandlerProvider;

  public ForegroundUsageHandlerProvider_Factory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider, Provider<Context> contextProvider,
      Provider<ResultGrader> requesterProvider,
      Provider<AutostartRequestStep> legacyHandlerProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.requesterProvider = requesterProvider;
    this.legacyHandlerProvider = legacyHandlerProvider;
  }

  @Override
  public UsagePermissionHandlerProvider get() {
    // Only the chain-head provider stays lazy. Every other dependency is resolved and passed
    // directly.
    return provideForegroundUsageHandler(handlerProvider, settingsProvider.get(), contextProvider.get(), requesterProvider.get(), legacyHandlerProvider.get());
  }

  public static ForegroundUsageHandlerProvider_Factory create(
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider,
      Provider<Context> contextProvider,
      Provider<ResultGrader> requesterProvider,
      Provider<AutostartRequestStep> legacyHandlerProvider) {
    // Static entry used by generated component code.
    return new ForegroundUsageHandlerProvider_Factory(handlerProvider, settingsProvider, contextProvider, requesterProvider, legacyHandlerProvider);
  }

  public static UsagePermissionHandlerProvider provideForegroundUsageHandler(
      Provider<PermissionHandlerProvider> handlerProvider, SdkConfig cfg, Context ctx,
      ResultGrader permissionRequester, AutostartRequestStep fallback) {
    // The ResultGrader goes to the usage-access handlers this provider creates. A null module
    // result turns into an exception.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideForegroundUsageHandler(handlerProvider, cfg, ctx, permissionRequester, fallback));
  }
}
