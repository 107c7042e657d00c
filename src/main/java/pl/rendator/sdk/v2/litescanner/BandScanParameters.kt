/*
 * Passed to single or continuous scans: a required band mode, plus optional project, location and
 * tags.
 */
package pl.rendator.sdk.v2.litescanner

data class BandScanParameters (
    val scanMode: BandScanMode,
    val project: String?,
    val location: String?,
    val tags: String?
)
