/*
 * Dagger factory for LiteScannerMeasurementRepository. Each get call pulls a ScannerMeasurementDao
 * from the provider and passes it to newInstance, which wraps it in a new repository. This gives a
 * fresh repository on every call unless an outer wrapper caches it.
 */
package database;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository;

public final class MeasurementDaoFactory implements Factory<LiteScannerMeasurementRepository> {
  private final Provider<ScannerMeasurementDao> daoProvider;

  public MeasurementDaoFactory(Provider<ScannerMeasurementDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public LiteScannerMeasurementRepository get() {
    return newInstance(daoProvider.get());
  }

  public static MeasurementDaoFactory create(Provider<ScannerMeasurementDao> daoProvider) {
    return new MeasurementDaoFactory(daoProvider);
  }

  public static LiteScannerMeasurementRepository newInstance(ScannerMeasurementDao dao) {
    return new LiteScannerMeasurementRepository(dao);
  }
}
