/*
 * Thin injectable layer over the scanner measurement DAO: SDK measurements are converted to
 * entities before insertion, while the count flow and the entity load, insert and delete calls
 * pass straight through.
 */
package pl.rendator.rfcore.database.room

import database.ScannerMeasurementDao
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

class LiteScannerMeasurementRepository @Inject constructor(private val dao: ScannerMeasurementDao) {

    fun observeCount() : Flow<Int> {
        return dao.observeCount()
    }

    suspend fun insertMeasurements(measurements : List<LiteScannerMeasurement>) {
        // Each mapped entity has id 0, so Room treats it as new and every call adds fresh rows
        // instead of matching existing ones.
        val measurementsEntities = measurements.map {  LiteScannerMeasurementEntity.fromMeasurement(it) }
        dao.insertAll(measurementsEntities)
    }

    suspend fun loadAll() : List<LiteScannerMeasurementEntity> {
        return dao.getAll()
    }

    suspend fun insertEntities(measurements : List<LiteScannerMeasurementEntity>) {
        dao.insertAll(measurements)
    }

    suspend fun deleteEntities(measurements : List<LiteScannerMeasurementEntity>) {
        dao.delete(measurements)
    }
}
