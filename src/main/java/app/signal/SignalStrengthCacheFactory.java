/*
 * Builds SignalStrengthCache for dependency injection. Each get resolves the SignalStrengthSource
 * provider and constructs a new cache, so separate calls yield caches with separate histories.
 */
package app.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignalStrengthCacheFactory implements Factory<SignalStrengthCache> {
  private final Provider<SignalStrengthSource> provider;

  public SignalStrengthCacheFactory(Provider<SignalStrengthSource> provider) {
    this.provider = provider;
  }

  @Override
  public SignalStrengthCache get() {
    return newInstance(provider.get());
  }

  public static SignalStrengthCacheFactory create(Provider<SignalStrengthSource> provider) {
    return new SignalStrengthCacheFactory(provider);
  }

  public static SignalStrengthCache newInstance(SignalStrengthSource source) {
    return new SignalStrengthCache(source);
  }
}
