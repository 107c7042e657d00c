/*
 * Builds LegacySignalStrengthSource for dependency injection from two providers, one for the
 * SignalStrengthMonitor and one for the reflection Accessor.
 */
package app.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.reflect.Accessor;
import pl.rendator.rfcore.signal.SignalStrengthMonitor;

public final class LegacySignalStrengthSourceFactory implements Factory<LegacySignalStrengthSource> {
  private final Provider<SignalStrengthMonitor> signalSourceProvider;

  private final Provider<Accessor> reflectorProvider;

  public LegacySignalStrengthSourceFactory(Provider<SignalStrengthMonitor> signalSourceProvider,
      Provider<Accessor> reflectorProvider) {
    this.signalSourceProvider = signalSourceProvider;
    this.reflectorProvider = reflectorProvider;
  }

  @Override
  public LegacySignalStrengthSource get() {
    // Both providers are queried on every get, so each call yields a new source and repeats the
    // constructor's reflective lookup of getSignalStrengths.
    return newInstance(signalSourceProvider.get(), reflectorProvider.get());
  }

  public static LegacySignalStrengthSourceFactory create(
      Provider<SignalStrengthMonitor> signalSourceProvider, Provider<Accessor> reflectorProvider) {
    return new LegacySignalStrengthSourceFactory(signalSourceProvider, reflectorProvider);
  }

  /**
   * Constructs the source directly from dependencies that are already resolved, without going
   * through the providers.
   */
  public static LegacySignalStrengthSource newInstance(SignalStrengthMonitor signalSource,
      Accessor reflector) {
    return new LegacySignalStrengthSource(signalSource, reflector);
  }
}
