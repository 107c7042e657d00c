/*
 * Room database with a single scanner measurement table at schema version 2, whose Date fields are
 * stored through DateConverter.
 */
package pl.rendator.rfcore.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import database.DateConverter
import database.ScannerMeasurementDao

@Database(entities = [LiteScannerMeasurementEntity::class], version = 2)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getLiteScannerMeasurementDao() : ScannerMeasurementDao
}
