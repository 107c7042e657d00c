/*
 * Holds one scan reading, delivered in lists through LiteScanner's result Flow and LiveData;
 * coordinates, project, tags and location may be null, while every other field is always set.
 */
package pl.rendator.sdk.v2.litescanner

import java.util.Date

data class LiteScannerMeasurement (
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
    val timestamp: Date
)
