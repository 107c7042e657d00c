/*
 * Dagger factory for CellSignalRegistrar. It keeps one provider per constructor argument. get()
 * resolves all six providers on each call and passes the values to newInstance in the order the
 * CellSignalRegistrar constructor expects, so that order must stay matched. The registrar
 * registers its signals in its constructor, so every get() call builds and registers a fresh
 * pipeline. This factory keeps no instance.
 */
package app.factories;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.cell.convert.CellInfoMapper;
import app.cell.source.CellListSource;
import app.livedata.LiveDataTransformations;
import app.signal.SignalStrengthCache;

import pl.rendator.rfcore.signal.RegistrationSignal;
import pl.rendator.rfcore.signal.SignalStore;

public final class CellSignalRegistrarFactory implements Factory<CellSignalRegistrar> {
  private final Provider<SignalStore> signalStoreProvider;

  /**
   * Supplies the CellInfoMapper passed to the registrar.
   */
  private final Provider<CellInfoMapper> cellRepositoryProvider;

  private final Provider<CellListSource> cellSourceProvider;

  /**
   * Supplies the SignalStrengthCache whose entries are merged into the cells.
   */
  private final Provider<SignalStrengthCache> neighborProvider;

  /**
   * Supplies the LiveDataTransformations used for the mappings.
   */
  private final Provider<LiveDataTransformations> schedulerProvider;

  /**
   * Supplies the RegistrationSignal whose cellIdentity is applied to registered cells.
   */
  private final Provider<RegistrationSignal> signalProvider;

  public CellSignalRegistrarFactory(Provider<SignalStore> signalStoreProvider,
      Provider<CellInfoMapper> cellRepositoryProvider,
      Provider<CellListSource> cellSourceProvider,
      Provider<SignalStrengthCache> neighborProvider,
      Provider<LiveDataTransformations> schedulerProvider,
      Provider<RegistrationSignal> signalProvider) {
    this.signalStoreProvider = signalStoreProvider;
    this.cellRepositoryProvider = cellRepositoryProvider;
    this.cellSourceProvider = cellSourceProvider;
    this.neighborProvider = neighborProvider;
    this.schedulerProvider = schedulerProvider;
    this.signalProvider = signalProvider;
  }

  @Override
  public CellSignalRegistrar get() {
    return newInstance(signalStoreProvider.get(), cellRepositoryProvider.get(), cellSourceProvider.get(), neighborProvider.get(), schedulerProvider.get(), signalProvider.get());
  }

  public static CellSignalRegistrarFactory create(Provider<SignalStore> signalStoreProvider,
      Provider<CellInfoMapper> cellRepositoryProvider,
      Provider<CellListSource> cellSourceProvider,
      Provider<SignalStrengthCache> neighborProvider,
      Provider<LiveDataTransformations> schedulerProvider,
      Provider<RegistrationSignal> signalProvider) {
    return new CellSignalRegistrarFactory(signalStoreProvider, cellRepositoryProvider, cellSourceProvider, neighborProvider, schedulerProvider, signalProvider);
  }

  /**
   * Builds a registrar directly from ready values, bypassing the providers.
   */
  public static CellSignalRegistrar newInstance(SignalStore signalStore,
      CellInfoMapper cellRepository, CellListSource cellSource, SignalStrengthCache strengthCache,
      LiveDataTransformations transformer, RegistrationSignal signal) {
    return new CellSignalRegistrar(signalStore, cellRepository, cellSource, strengthCache, transformer, signal);
  }
}
