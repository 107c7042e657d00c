package pl.rendator.sdk.v2

/**
 * Position at which a speed test started, in degrees.
 */
data class Location(
    val latitude: Double,
    val longitude: Double
)
