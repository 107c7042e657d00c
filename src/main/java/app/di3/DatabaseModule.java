package app.di3;

import android.content.Context;

import androidx.room.Room;

import dagger.Module;
import dagger.Provides;

import database.ScannerMeasurementDao;

import javax.inject.Singleton;

import pl.rendator.rfcore.database.room.AppDatabase;

/**
 * Room database of the band scanner's measurements, kept in its own file beside measurment.db.
 */
@Module
public class DatabaseModule {

    @Provides
    @Singleton
    AppDatabase provideDatabase(Context context) {
        // Room finds the hand-written AppDatabase_Impl by its name, so no annotation processor runs.
        return Room.databaseBuilder(context, AppDatabase.class, "litescanner.db").build();
    }

    @Provides
    ScannerMeasurementDao provideDao(AppDatabase database) {
        return database.getLiteScannerMeasurementDao();
    }
}
