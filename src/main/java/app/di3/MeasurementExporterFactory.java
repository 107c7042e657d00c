/*
 * Dagger factory that builds a MeasurementExporter from a Context and a DatabaseManager, pulling
 * both from their providers each time get() runs. It keeps no built instance, so every call yields
 * a new exporter.
 */
package app.di3;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeasurementExporterFactory implements Factory<MeasurementExporter> {
  private final Provider<Context> contextProvider;

  private final Provider<DatabaseManager> databaseManagerProvider;

  public MeasurementExporterFactory(Provider<Context> contextProvider,
      Provider<DatabaseManager> databaseManagerProvider) {
    this.contextProvider = contextProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public MeasurementExporter get() {
    return provideMeasurementExporter(contextProvider.get(), databaseManagerProvider.get());
  }

  public static MeasurementExporterFactory create(Provider<Context> contextProvider,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new MeasurementExporterFactory(contextProvider, databaseManagerProvider);
  }

  /**
   * The exporter reads the files directory from the context while it is being constructed.
   */
  public static MeasurementExporter provideMeasurementExporter(Context context,
      DatabaseManager database) {
    return new MeasurementExporter(context, database);
  }
}
