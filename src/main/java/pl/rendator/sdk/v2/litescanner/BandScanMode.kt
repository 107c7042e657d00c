/*
 * Selects which bands a scan covers, each mode carrying an internal integer, 0 to 3.
 */
package pl.rendator.sdk.v2.litescanner

enum class BandScanMode(internal val configValue: Int) {
    ONLY_2G(0),
    ONLY_3G(1),
    ONLY_4G(2),
    ALL_BANDS(3)
}
