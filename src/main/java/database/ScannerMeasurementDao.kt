/*
 * Room DAO for scanner measurement rows: batch insert, full read, live row count and batch delete.
 */
package database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import pl.rendator.rfcore.database.room.LiteScannerMeasurementEntity

@Dao
interface ScannerMeasurementDao {

    @Insert
    suspend fun insertAll(measurements: List<LiteScannerMeasurementEntity>)

    @Query("SELECT * FROM LiteScannerMeasurementEntity")
    suspend fun getAll(): List<LiteScannerMeasurementEntity>

    /**
     * Not suspend: Room reruns this count and emits again whenever the table changes.
     */
    @Query("SELECT COUNT(*) FROM LiteScannerMeasurementEntity")
    fun observeCount(): Flow<Int>

    @Delete
    suspend fun delete(measurementEntities: List<LiteScannerMeasurementEntity>)
}
