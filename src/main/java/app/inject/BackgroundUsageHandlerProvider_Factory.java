/*
 * Dagger factory for the background-chain UsagePermissionHandlerProvider. Each get() resolves
 * config, context, the ResultGrader that the usage handler receives, and the AlertRequestStep that
 * serves as fallback for types other than USAGE, then builds a new provider through
 * PermissionHandlersModule without caching it. Like its sibling factories, it leaves the
 * chain-head provider unresolved.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.di.SdkConfig;
import app.permission.alert.AlertRequestStep;
import scoring.ResultGrader;

public final class BackgroundUsageHandlerProvider_Factory implements Factory<UsagePermissionHandlerProvider> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<SdkConfig> settingsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ResultGrader> requesterProvider;

  private final Provider<AlertRequestStep> legacyHandlerProvider;

  public BackgroundUsageHandlerProvider_Factory(
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider,
      Provider<Context> contextProvider,
      Provider<ResultGrader> requesterProvider,
      Provider<AlertRequestStep> legacyHandlerProvider) {
    this.handlerProvider = handlerProvider;
    this.settingsProvider = settingsProvider;
    this.contextProvider = contextProvider;
    this.requesterProvider = requesterProvider;
    this.legacyHandlerProvider = legacyHandlerProvider;
  }

  @Override
  public UsagePermissionHandlerProvider get() {
    // Five arguments in the module's order. Only the handler provider stays a Provider, because
    // resolving it would require the very chain this object joins.
    return provideBackgroundUsageHandler(handlerProvider, settingsProvider.get(), contextProvider.get(), requesterProvider.get(), legacyHandlerProvider.get());
  }

  public static BackgroundUsageHandlerProvider_Factory create(
      Provider<PermissionHandlerProvider> handlerProvider,
      Provider<SdkConfig> settingsProvider,
      Provider<Context> contextProvider,
      Provider<ResultGrader> requesterProvider,
      Provider<AlertRequestStep> legacyHandlerProvider) {
    // Static entry used by generated component code.
    return new BackgroundUsageHandlerProvider_Factory(handlerProvider, settingsProvider, contextProvider, requesterProvider, legacyHandlerProvider);
  }

  public static UsagePermissionHandlerProvider provideBackgroundUsageHandler(
      Provider<PermissionHandlerProvider> handlerProvider, SdkConfig cfg, Context ctx,
      ResultGrader permissionRequester, AlertRequestStep fallback) {
    // The ResultGrader is passed on to UsageAccessPermission instances the provider creates later.
    // A null result from the module becomes an exception here.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideBackgroundUsageHandler(handlerProvider, cfg, ctx, permissionRequester, fallback));
  }
}
