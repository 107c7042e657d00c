/*
 * Holds one scanner measurement in a serializable form for export, built from a Room entity
 * through fromEntity. The fixed @SerialName keeps the serialized type name unchanged even if the
 * Kotlin class is renamed or moved. The timestamp is encoded by DateSerializer rather than by a
 * built-in serializer.
 */
package app.di.storage

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.rendator.rfcore.database.room.LiteScannerMeasurementEntity

/**
 * Exported fields: RF metrics, network IDs, PLMN, cell-barred, GPS, project/tags/location, timestamp.
 */
@Serializable
@SerialName("pl.rendator.rfcore.litescanner.parse.LiteScannerMeasurementExportPayload")
data class LiteScannerMeasurementExportPayload(
    val signalStrength: Double,
    val signalQuality: Double,
    val rat: String,
    val freq: String,
    val ci: String,
    val lac: String,
    val bsicPsc: String,
    val operatorName: String,
    val operatorCode: String,
    val isCellBarred: Boolean,
    val latitude: Double?,
    val longitude: Double?,
    val project: String?,
    val tags: String?,
    val location: String?,
    @Serializable(with = DateSerializer::class)
    val timestamp: Date,
) {
    companion object {
        /**
         * Each payload field is copied unchanged from the entity property of the same name, so a
         * null GPS coordinate, project, tags or location stays null in the export. A new exported
         * field needs both a constructor parameter and an assignment here.
         */
        fun fromEntity(e: LiteScannerMeasurementEntity): LiteScannerMeasurementExportPayload = LiteScannerMeasurementExportPayload(
            signalStrength = e.signalStrength,
            signalQuality = e.signalQuality,
            rat = e.rat,
            freq = e.freq,
            ci = e.ci,
            lac = e.lac,
            bsicPsc = e.bsicPsc,
            operatorName = e.operatorName,
            operatorCode = e.operatorCode,
            isCellBarred = e.isCellBarred,
            latitude = e.latitude,
            longitude = e.longitude,
            project = e.project,
            tags = e.tags,
            location = e.location,
            timestamp = e.timestamp,
        )
    }
}
