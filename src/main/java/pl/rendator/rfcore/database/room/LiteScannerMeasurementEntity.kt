/*
 * Defines the stored row for one lite scanner measurement and the mapping that copies an SDK
 * measurement into it field by field. The id is left at its default of 0, so Room generates it on
 * insert.
 */
package pl.rendator.rfcore.database.room

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

/**
 * Rows are indexed on location, which may be null. The table name is set explicitly, so renaming
 * the class would not change the schema.
 */
@Entity(tableName = "LiteScannerMeasurementEntity", indices = [Index(value = ["location"])])
data class LiteScannerMeasurementEntity(
        val signalStrength : Double,
        val signalQuality : Double,
        val rat : String,
        val freq : String,
        val ci : String,
        val lac : String,
        val bsicPsc : String,
        val operatorName: String,
        val operatorCode: String,
        val isCellBarred : Boolean,
        val latitude : Double?,
        val longitude : Double?,
        val timestamp: Date,
        val project: String?,
        val tags: String?,
        val location: String?,
        @PrimaryKey(autoGenerate = true) val id: Int = 0) {

    companion object {
        /**
         * Copies the sixteen fields by position in constructor order, so reordering either side
         * would silently swap values of the same type, such as the String columns.
         */
        fun fromMeasurement(liteScannerMeasurement: LiteScannerMeasurement): LiteScannerMeasurementEntity {
            return LiteScannerMeasurementEntity(
                    liteScannerMeasurement.signalStrength, liteScannerMeasurement.signalQuality,
                    liteScannerMeasurement.rat, liteScannerMeasurement.freq, liteScannerMeasurement.ci,
                    liteScannerMeasurement.lac, liteScannerMeasurement.bsicPsc, liteScannerMeasurement.operatorName,
                    liteScannerMeasurement.operatorCode, liteScannerMeasurement.isCellBarred,
                    liteScannerMeasurement.latitude, liteScannerMeasurement.longitude, liteScannerMeasurement.timestamp,
                    liteScannerMeasurement.project, liteScannerMeasurement.tags, liteScannerMeasurement.location)
        }
    }
}
