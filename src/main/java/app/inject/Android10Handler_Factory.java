/*
 * Dagger factory for BackgroundLocationRequestStep. Each get() resolves the context and
 * BatteryRequestStep providers and builds a new step through PermissionHandlersModule, so nothing
 * is cached here. The handler provider is passed on as it is, so the step can reach the top of the
 * chain lazily.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.permission.flow.BackgroundLocationRequestStep;
import app.permission.flow.BatteryRequestStep;

public final class Android10Handler_Factory implements Factory<BackgroundLocationRequestStep> {
  private final Provider<PermissionHandlerProvider> handlerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<BatteryRequestStep> android9HandlerProvider;

  public Android10Handler_Factory(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<Context> contextProvider, Provider<BatteryRequestStep> android9HandlerProvider) {
    this.handlerProvider = handlerProvider;
    this.contextProvider = contextProvider;
    this.android9HandlerProvider = android9HandlerProvider;
  }

  @Override
  public BackgroundLocationRequestStep get() {
    // The handler provider stays unresolved because the chain it yields may itself contain this
    // step, and resolving it now would recurse.
    return provideAndroid10Handler(handlerProvider, contextProvider.get(), android9HandlerProvider.get());
  }

  public static Android10Handler_Factory create(Provider<PermissionHandlerProvider> handlerProvider,
      Provider<Context> contextProvider, Provider<BatteryRequestStep> android9HandlerProvider) {
    // Static entry used by generated component code to wire the providers once.
    return new Android10Handler_Factory(handlerProvider, contextProvider, android9HandlerProvider);
  }

  public static BackgroundLocationRequestStep provideAndroid10Handler(
      Provider<PermissionHandlerProvider> handlerProvider, Context ctx, BatteryRequestStep fallback) {
    // checkNotNullFromProvides throws if the module method returns null, so callers always receive
    // a step.
    return Preconditions.checkNotNullFromProvides(PermissionHandlersModule.provideAndroid10Handler(handlerProvider, ctx, fallback));
  }
}
