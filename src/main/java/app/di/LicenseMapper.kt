/*
 * Maps feature-name strings to the SDK's feature license constants by plain string match, dropping
 * any name outside the known set.
 */
package app.di

import pl.rendator.sdk.v1.IUserManager

class LicenseMapper(private val result: List<String>) {

    fun toLicenses(): List<IUserManager.FeatureLicense> {
        // mapNotNull keeps input order and duplicates, so ["scanner", "x", "scanner"] gives
        // [SCANNER, SCANNER].
        return result.mapNotNull {
            when (it) {
                "base" -> IUserManager.FeatureLicense.BASE
                "ad_free" -> IUserManager.FeatureLicense.AD_FREE
                "scanner" -> IUserManager.FeatureLicense.SCANNER
                "indoor" -> IUserManager.FeatureLicense.INDOOR
                "layer3" -> IUserManager.FeatureLicense.LAYER_3
                "cell_upload" -> IUserManager.FeatureLicense.CELL_UPLOAD
                "rat_band_lock" -> IUserManager.FeatureLicense.RAT_BAND_LOCK
                // Unrecognised feature names are skipped
                else -> null
            }
        }
    }
}
