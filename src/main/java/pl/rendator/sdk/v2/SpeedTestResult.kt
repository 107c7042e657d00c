/*
 * Holds one speed test's outcome: success flag, ping, speeds, network details, server, location
 * and quality rating.
 */
package pl.rendator.sdk.v2

import java.util.Date

data class SpeedTestResult(
    val id: String,
    val date: Date,
    val isSuccess: Boolean,
    val ping: Int,
    val downloadSpeed: Int,
    val uploadSpeed: Int,
    val connectionType: String?,
    val ip: String?,
    val operator: String?,
    val testServer: String,
    val location: Location,
    val summary: ISpeedtestManager.TestQuality
) {
    /**
     * Two distinct negative constants, named for a failed test and a missing test.
     */
    companion object {
        const val TEST_FAILED = -1
        const val TEST_MISSING = -2
    }
}
