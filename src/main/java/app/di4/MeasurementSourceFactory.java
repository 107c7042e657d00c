/*
 * A Dagger factory for MeasurementSource. get() reads the broadcast-manager and v1-manager
 * providers on each call and passes them to newMeasurementSource, which calls the constructor
 * directly.
 */
package app.di4;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.sdk.v1.IMeasurementManager;

public final class MeasurementSourceFactory implements Factory<MeasurementManager.MeasurementSource> {
  private final Provider<LocalBroadcastManager> broadcastsProvider;

  private final Provider<IMeasurementManager> managerProvider;

  public MeasurementSourceFactory(
      Provider<LocalBroadcastManager> broadcastsProvider,
      Provider<IMeasurementManager> managerProvider) {
    this.broadcastsProvider = broadcastsProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public MeasurementManager.MeasurementSource get() {
    // Each call builds a new source with its own receiver and LiveData. This factory does not
    // cache the result.
    return newMeasurementSource(
        broadcastsProvider.get(), managerProvider.get());
  }

  public static MeasurementSourceFactory create(
      Provider<LocalBroadcastManager> broadcastsProvider,
      Provider<IMeasurementManager> managerProvider) {
    return new MeasurementSourceFactory(broadcastsProvider, managerProvider);
  }

  /**
   * Proxies {@link MeasurementManager.MeasurementSource#MeasurementSource}.
   */
  public static MeasurementManager.MeasurementSource newMeasurementSource(
      LocalBroadcastManager broadcasts, IMeasurementManager manager) {
    return new MeasurementManager.MeasurementSource(broadcasts, manager);
  }
}
