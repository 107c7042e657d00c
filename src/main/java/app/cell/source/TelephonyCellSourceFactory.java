/*
 * Acts as a dependency-injection factory that builds a TelephonyCellSource from three providers.
 * get reads each provider when it is called and passes the values to newInstance, which calls the
 * constructor. create only wraps the providers in a new factory.
 */
package app.cell.source;

import javax.inject.Provider;

import app.cells.CellInfoSource;
import app.cell.convert.CellInfoMapper;
import dagger.internal.Factory;
import app.livedata.LiveDataTransformations;

/**
 * Factory to inject constructor arguments into {@link TelephonyCellSource}.
 */
public final class TelephonyCellSourceFactory implements Factory<TelephonyCellSource> {
  private final Provider<CellInfoSource> cellSourceProvider;

  private final Provider<CellInfoMapper> converterProvider;

  private final Provider<LiveDataTransformations> mapperProvider;

  public TelephonyCellSourceFactory(Provider<CellInfoSource> cellSourceProvider,
      Provider<CellInfoMapper> converterProvider, Provider<LiveDataTransformations> mapperProvider) {
    this.cellSourceProvider = cellSourceProvider;
    this.converterProvider = converterProvider;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public TelephonyCellSource get() {
    // Each call reads all three providers again and constructs a new TelephonyCellSource.
    return newInstance(cellSourceProvider.get(), converterProvider.get(), mapperProvider.get());
  }

  public static TelephonyCellSourceFactory create(Provider<CellInfoSource> cellSourceProvider,
      Provider<CellInfoMapper> converterProvider, Provider<LiveDataTransformations> mapperProvider) {
    return new TelephonyCellSourceFactory(cellSourceProvider, converterProvider, mapperProvider);
  }

  /**
   * Being static, this lets callers build an instance from ready values without going through
   * providers.
   */
  public static TelephonyCellSource newInstance(CellInfoSource cellSource,
      CellInfoMapper converter, LiveDataTransformations mapper) {
    return new TelephonyCellSource(cellSource, converter, mapper);
  }
}
