/*
 * Dagger factory that builds a UsbLiteScanner from four providers: a Context, a SignalStore, a
 * LiteScannerMeasurementRepository and a LiteScannerMeasurementSender. The providers are stored by
 * the constructor but only read inside get(), which passes their current values to newInstance.
 */
package app.di.signal;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.di.storage.LiteScannerMeasurementSender;
import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository;
import pl.rendator.rfcore.signal.SignalStore;

public final class StoreFactory implements Factory<UsbLiteScanner> {
    private final Provider<Context> contextProvider;
    private final Provider<SignalStore> storeProvider;
    private final Provider<LiteScannerMeasurementRepository> databaseProvider;
    private final Provider<LiteScannerMeasurementSender> dataSourceProvider;

    public StoreFactory(
            Provider<Context> contextProvider,
            Provider<SignalStore> storeProvider,
            Provider<LiteScannerMeasurementRepository> databaseProvider,
            Provider<LiteScannerMeasurementSender> dataSourceProvider) {
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.databaseProvider = databaseProvider;
        this.dataSourceProvider = dataSourceProvider;
    }

    @Override
    public UsbLiteScanner get() {
        // Each call asks all four providers for a value and ends in a `new`, so each call returns
        // a separate UsbLiteScanner.
        return newInstance(contextProvider.get(), storeProvider.get(), databaseProvider.get(), dataSourceProvider.get());
    }

    public static StoreFactory create(
            Provider<Context> contextProvider,
            Provider<SignalStore> storeProvider,
            Provider<LiteScannerMeasurementRepository> databaseProvider,
            Provider<LiteScannerMeasurementSender> dataSourceProvider) {
        return new StoreFactory(contextProvider, storeProvider, databaseProvider, dataSourceProvider);
    }

    /**
     * Lets callers that already hold the four dependencies build a scanner without providers. The
     * arguments go to the constructor in the same order.
     */
    public static UsbLiteScanner newInstance(
            Context context,
            SignalStore store,
            LiteScannerMeasurementRepository database,
            LiteScannerMeasurementSender dataSource) {
        return new UsbLiteScanner(context, store, database, dataSource);
    }
}
