/*
 * Builds CellSignalStrengthSource for dependency injection. create wraps a provider of
 * SignalStrengthMonitor, and each get call asks that provider for a monitor and constructs a new
 * source through newInstance.
 */
package app.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStrengthMonitor;

public final class CellSignalStrengthSourceFactory implements Factory<CellSignalStrengthSource> {
  private final Provider<SignalStrengthMonitor> provider;

  public CellSignalStrengthSourceFactory(Provider<SignalStrengthMonitor> provider) {
    this.provider = provider;
  }

  @Override
  public CellSignalStrengthSource get() {
    return newInstance(provider.get());
  }

  public static CellSignalStrengthSourceFactory create(Provider<SignalStrengthMonitor> provider) {
    return new CellSignalStrengthSourceFactory(provider);
  }

  public static CellSignalStrengthSource newInstance(SignalStrengthMonitor signalSource) {
    return new CellSignalStrengthSource(signalSource);
  }
}
