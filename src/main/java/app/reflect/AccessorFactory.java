/*
 * Dagger factory for the SIMPLE Accessor. get reads the SdkConfig from its provider and passes it
 * to AccessorModule.provideSimpleAccessor along with the three accessor providers, which stay
 * unresolved. That module method picks one implementation by API level. Because the accessors
 * arrive as Providers, an implementation is built only when it is picked, or as the default
 * fallback.
 */
package app.reflect;

import app.di.SdkConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccessorFactory implements Factory<Accessor> {
  private final Provider<SdkConfig> configProvider;

  private final Provider<BypassAccessor> bypassAccessorProvider;

  private final Provider<HiddenApiAccessor> hiddenApiAccessorProvider;

  private final Provider<DefaultAccessor> defaultAccessorProvider;

  public AccessorFactory(Provider<SdkConfig> configProvider,
      Provider<BypassAccessor> bypassAccessorProvider,
      Provider<HiddenApiAccessor> hiddenApiAccessorProvider,
      Provider<DefaultAccessor> defaultAccessorProvider) {
    this.configProvider = configProvider;
    this.bypassAccessorProvider = bypassAccessorProvider;
    this.hiddenApiAccessorProvider = hiddenApiAccessorProvider;
    this.defaultAccessorProvider = defaultAccessorProvider;
  }

  @Override
  public Accessor get() {
    // Each call resolves the config again and reruns the selection, since this factory keeps no
    // instance of its own.
    return provideSimpleAccessor(configProvider.get(), bypassAccessorProvider, hiddenApiAccessorProvider, defaultAccessorProvider);
  }

  public static AccessorFactory create(Provider<SdkConfig> configProvider,
      Provider<BypassAccessor> bypassAccessorProvider,
      Provider<HiddenApiAccessor> hiddenApiAccessorProvider,
      Provider<DefaultAccessor> defaultAccessorProvider) {
    return new AccessorFactory(configProvider, bypassAccessorProvider, hiddenApiAccessorProvider, defaultAccessorProvider);
  }

  public static Accessor provideSimpleAccessor(SdkConfig config,
      Provider<BypassAccessor> bypassAccessor, Provider<HiddenApiAccessor> hiddenApiAccessor,
      Provider<DefaultAccessor> defaultAccessor) {
    // checkNotNullFromProvides throws if the module method returns null, so callers of this
    // factory never receive a null Accessor.
    return Preconditions.checkNotNullFromProvides(AccessorModule.provideSimpleAccessor(config, bypassAccessor, hiddenApiAccessor, defaultAccessor));
  }
}
