/*
 * Dagger factory that exposes SlotModule.provideSlotSource as the SlotSource binding. get resolves
 * SdkConfig right away but passes the four tracker providers through unresolved. That way only the
 * branch SlotModule picks instantiates anything. provideInstance checks the result with
 * Preconditions, so a null from the module becomes an exception at the binding rather than a null
 * handed to consumers.
 */
package app.slot;

import app.di.SdkConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SlotModuleProvideFactory implements Factory<SlotSource> {
  private final Provider<SdkConfig> sdkConfigProvider;

  private final Provider<ActiveDataSlotTracker> activeProvider;

  private final Provider<ListeningSlotTracker> listeningProvider;

  private final Provider<SubscriptionSlotTracker> subscriptionProvider;

  private final Provider<DefaultSlotSource> defaultProvider;

  public SlotModuleProvideFactory(Provider<SdkConfig> sdkConfigProvider,
      Provider<ActiveDataSlotTracker> activeProvider,
      Provider<ListeningSlotTracker> listeningProvider,
      Provider<SubscriptionSlotTracker> subscriptionProvider,
      Provider<DefaultSlotSource> defaultProvider) {
    this.sdkConfigProvider = sdkConfigProvider;
    this.activeProvider = activeProvider;
    this.listeningProvider = listeningProvider;
    this.subscriptionProvider = subscriptionProvider;
    this.defaultProvider = defaultProvider;
  }

  @Override
  public SlotSource get() {
    // Each call runs provideSlotSource again. Whether the same tracker comes back depends on the
    // scope behind the chosen provider.
    return provideInstance(sdkConfigProvider.get(), activeProvider, listeningProvider, subscriptionProvider, defaultProvider);
  }

  public static SlotModuleProvideFactory create(Provider<SdkConfig> sdkConfigProvider,
      Provider<ActiveDataSlotTracker> activeProvider,
      Provider<ListeningSlotTracker> listeningProvider,
      Provider<SubscriptionSlotTracker> subscriptionProvider,
      Provider<DefaultSlotSource> defaultProvider) {
    return new SlotModuleProvideFactory(sdkConfigProvider, activeProvider, listeningProvider, subscriptionProvider, defaultProvider);
  }

  public static SlotSource provideInstance(SdkConfig sdkConfig,
      Provider<ActiveDataSlotTracker> activeProvider,
      Provider<ListeningSlotTracker> listeningProvider,
      Provider<SubscriptionSlotTracker> subscriptionProvider,
      Provider<DefaultSlotSource> defaultProvider) {
    // Example: on API level 29 only listeningProvider.get() runs, and the other three providers
    // are never touched.
    return Preconditions.checkNotNullFromProvides(SlotModule.provideSlotSource(sdkConfig, activeProvider, listeningProvider, subscriptionProvider, defaultProvider));
  }
}
