/*
 * Dagger factory that supplies the ScannerMeasurementDao. Each get() pulls an AppDatabase from its
 * provider and passes it to DatabaseModule.provideDao, and the factory keeps no built instance of
 * its own.
 */
package app.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import database.ScannerMeasurementDao;

import javax.inject.Provider;

import pl.rendator.rfcore.database.room.AppDatabase;

public final class DaoFactory implements Factory<ScannerMeasurementDao> {
  private final DatabaseModule module;

  private final Provider<AppDatabase> databaseProvider;

  public DaoFactory(DatabaseModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ScannerMeasurementDao get() {
    return provideDao(module, databaseProvider.get());
  }

  public static DaoFactory create(DatabaseModule module,
      Provider<AppDatabase> databaseProvider) {
    return new DaoFactory(module, databaseProvider);
  }

  public static ScannerMeasurementDao provideDao(DatabaseModule instance, AppDatabase database) {
    // A null DAO from the module raises an exception here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideDao(database));
  }
}
