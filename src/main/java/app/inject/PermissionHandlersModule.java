/*
 * Wires two fallback chains of permission-handler providers and picks which one backs the plain
 * PermissionHandlerProvider binding. The foreground chain runs from the post-notification step
 * down through alarm, background, background-location, battery, alert and usage to autostart, and
 * its entry point is chosen by API level so that newer levels start higher in the chain. The
 * background chain is alert, then usage, then AlertRequestStep. Every link receives the
 * unqualified PermissionHandlerProvider as a lazy Provider, which is the same binding that
 * provideHandler produces.
 */
package app.inject;

import android.content.Context;
import android.os.Build.VERSION_CODES;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Provider;

import app.di.SdkConfig;
import app.permission.alert.AlertRequestStep;
import app.permission.flow.AlarmRequestStep;
import app.permission.flow.AutostartRequestStep;
import app.permission.flow.BackgroundLocationRequestStep;
import app.permission.flow.BackgroundRequestStep;
import app.permission.flow.BatteryRequestStep;
import app.permission.flow.PostNotificationRequestStep;
import scoring.ResultGrader;

@Module
public abstract class PermissionHandlersModule {
  /**
   * The foreground alert provider falls back to the foreground usage provider, and both keep the
   * same qualifier so that the two chains never mix.
   */
  @Named("ForegroundService")
  @Provides static AlertPermissionHandlerProvider provideForegroundAlertHandler(Provider<PermissionHandlerProvider> nextProvider, SdkConfig cfg, Context ctx, @Named("ForegroundService") UsagePermissionHandlerProvider fallback) {
    return new AlertPermissionHandlerProvider(nextProvider, fallback, cfg, ctx);
  }

  /**
   * Same construction as the foreground variant, but its fallback comes from the background usage
   * binding.
   */
  @Named("BackgroundService")
  @Provides static AlertPermissionHandlerProvider provideBackgroundAlertHandler(Provider<PermissionHandlerProvider> nextProvider, SdkConfig cfg, Context ctx, @Named("BackgroundService") UsagePermissionHandlerProvider fallback) {
    return new AlertPermissionHandlerProvider(nextProvider, fallback, cfg, ctx);
  }

  /**
   * Usage is the last provider-class link of the foreground chain, and AutostartRequestStep ends
   * it.
   */
  @Named("ForegroundService")
  @Provides static UsagePermissionHandlerProvider provideForegroundUsageHandler(Provider<PermissionHandlerProvider> nextProvider, SdkConfig cfg, Context ctx, ResultGrader permissionRequester, AutostartRequestStep fallback) {
    return new UsagePermissionHandlerProvider(nextProvider, fallback, cfg, ctx, permissionRequester);
  }

  /**
   * In the background chain the usage provider falls back to AlertRequestStep.
   */
  @Named("BackgroundService")
  @Provides static UsagePermissionHandlerProvider provideBackgroundUsageHandler(Provider<PermissionHandlerProvider> nextProvider, SdkConfig cfg, Context ctx, ResultGrader permissionRequester, AlertRequestStep fallback) {
    return new UsagePermissionHandlerProvider(nextProvider, fallback, cfg, ctx, permissionRequester);
  }

  /**
   * BatteryRequestStep falls back into the foreground alert provider, which joins the step chain
   * to the provider-class links.
   */
  @Provides static BatteryRequestStep provideAndroid11Handler(Provider<PermissionHandlerProvider> nextProvider, SdkConfig cfg, Context ctx, @Named("ForegroundService") AlertPermissionHandlerProvider fallback) {
    return new BatteryRequestStep(nextProvider, fallback, ctx, cfg);
  }

  @Provides static BackgroundLocationRequestStep provideAndroid10Handler(Provider<PermissionHandlerProvider> nextProvider, Context ctx, BatteryRequestStep fallback) {
    return new BackgroundLocationRequestStep(nextProvider, fallback, ctx);
  }

  @Provides static BackgroundRequestStep provideAndroid12Handler(Provider<PermissionHandlerProvider> nextProvider, SdkConfig cfg, Context ctx, BackgroundLocationRequestStep fallback) {
    return new BackgroundRequestStep(nextProvider, fallback, ctx);
  }

  @Provides static AlarmRequestStep provideAndroid13Handler(Provider<PermissionHandlerProvider> nextProvider, SdkConfig cfg, Context ctx, BackgroundRequestStep fallback) {
    return new AlarmRequestStep(nextProvider, fallback, ctx, cfg);
  }

  @Provides static PostNotificationRequestStep provideAndroid14Handler(Provider<PermissionHandlerProvider> nextProvider, SdkConfig cfg, Context ctx, AlarmRequestStep fallback) {
    return new PostNotificationRequestStep(nextProvider, fallback, ctx);
  }

  /**
   * Debug configurations get the foreground chain and all others get the background chain. Only
   * the chosen Provider is resolved, so the other chain is never built.
   */
  @Provides static PermissionHandlerProvider provideHandler(SdkConfig cfg, @Named("ForegroundService") Provider<PermissionHandlerProvider> foregroundProvider, @Named("BackgroundService") Provider<PermissionHandlerProvider> backgroundProvider) {
    return cfg.isDebug() ? foregroundProvider.get() : backgroundProvider.get();
  }

  /**
   * Each Provider is resolved only if its branch is taken, so a device gets exactly one entry
   * point, and lower links are built through their own fallbacks.
   */
  @Named("ForegroundService")
  @Provides static PermissionHandlerProvider provideForegroundHandler(
          SdkConfig cfg,
          Provider<PostNotificationRequestStep> A14,
          Provider<AlarmRequestStep> A13,
          Provider<BackgroundRequestStep> A12,
          Provider<BackgroundLocationRequestStep> A10,
          Provider<BatteryRequestStep> A9,
          @Named("ForegroundService") Provider<AlertPermissionHandlerProvider> A6,
          @Named("ForegroundService") Provider<UsagePermissionHandlerProvider> A4,
          Provider<AutostartRequestStep> X) {
    // Checked from the highest level down, so the first match wins. For example, API level 30
    // fails the TIRAMISU and S checks, meets R and returns BackgroundRequestStep, whose fallbacks
    // go on down to AutostartRequestStep.
    if (cfg.getApiLevel() >= VERSION_CODES.TIRAMISU) {
      return A14.get();
    } else if (cfg.getApiLevel() >= VERSION_CODES.S) {
      return A13.get();
    } else if (cfg.getApiLevel() >= VERSION_CODES.R) {
      return A12.get();
    } else if (cfg.getApiLevel() >= VERSION_CODES.Q) {
      return A10.get();
    } else if (cfg.getApiLevel() >= VERSION_CODES.P) {
      return A9.get();
    } else if (cfg.getApiLevel() >= VERSION_CODES.M) {
      return A6.get();
    } else if (cfg.getApiLevel() >= VERSION_CODES.KITKAT) {
      return A4.get();
    } else {
      // Below KITKAT only the autostart step serves requests.
      return X.get();
    }
  }

  /**
   * Same cut-offs as the foreground chain at M and KITKAT, but without the step links above the
   * alert provider.
   */
  @Named("BackgroundService")
  @Provides static PermissionHandlerProvider provideBackgroundHandler(
          SdkConfig cfg,
          @Named("BackgroundService") Provider<AlertPermissionHandlerProvider> alertProvider,
          @Named("BackgroundService") Provider<UsagePermissionHandlerProvider> usageProvider,
          Provider<AlertRequestStep> legacyProvider) {
    // Level 23 or higher starts at alert, level 19 to 22 starts at usage, and lower levels get
    // only the AlertRequestStep.
    if (cfg.getApiLevel() >= VERSION_CODES.M) {
      return alertProvider.get();
    } else if (cfg.getApiLevel() >= VERSION_CODES.KITKAT) {
      return usageProvider.get();
    } else {
      return legacyProvider.get();
    }
  }
}
