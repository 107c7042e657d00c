/*
 * Suspend callback taking a flag: false returns immediately, and true starts repeated scans in the
 * configured parameters' scan mode.
 */
package app.di.signal

import pl.rendator.sdk.v2.litescanner.BandScanParameters

class ScanLoop(
    private val owner: ResetController,
    private val parameters: BandScanParameters
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(flag: Boolean) {
        if (!flag) return
        // Once enabled, scans repeatedly until cancelled.
        while (true) owner.performScan(parameters.scanMode)
    }
}
