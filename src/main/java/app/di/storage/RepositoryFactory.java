/*
 * Dagger factory for LiteScannerMeasurementSender. It holds providers for a ParseConfigManager, a
 * LiteScannerMeasurementRepository and a LiteScannerGzipExporter, and reads them only when get()
 * runs. get() forwards the three values to newInstance, which calls the sender's constructor.
 */
package app.di.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.di.ParseConfigManager;
import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository;

public final class RepositoryFactory implements Factory<LiteScannerMeasurementSender> {
    private final Provider<ParseConfigManager> configProvider;
    private final Provider<LiteScannerMeasurementRepository> dataSourceProvider;
    private final Provider<LiteScannerGzipExporter> helperProvider;

    public RepositoryFactory(
            Provider<ParseConfigManager> configProvider,
            Provider<LiteScannerMeasurementRepository> dataSourceProvider,
            Provider<LiteScannerGzipExporter> helperProvider) {
        this.configProvider = configProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.helperProvider = helperProvider;
    }

    @Override
    public LiteScannerMeasurementSender get() {
        // Nothing is cached here. Each call reads all three providers and builds a new sender.
        return newInstance(configProvider.get(), dataSourceProvider.get(), helperProvider.get());
    }

    public static RepositoryFactory create(
            Provider<ParseConfigManager> configProvider,
            Provider<LiteScannerMeasurementRepository> dataSourceProvider,
            Provider<LiteScannerGzipExporter> helperProvider) {
        return new RepositoryFactory(configProvider, dataSourceProvider, helperProvider);
    }

    /**
     * The parameter order (config, repository, exporter) must match the sender's constructor,
     * because the arguments are passed straight through.
     */
    public static LiteScannerMeasurementSender newInstance(
            ParseConfigManager config,
            LiteScannerMeasurementRepository dataSource,
            LiteScannerGzipExporter helper) {
        return new LiteScannerMeasurementSender(config, dataSource, helper);
    }
}
