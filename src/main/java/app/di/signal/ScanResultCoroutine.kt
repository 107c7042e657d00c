/*
 * Wraps a single scan in the given mode as a coroutine body, returning the owner's possibly null
 * scan response.
 */
package app.di.signal

import kotlinx.coroutines.CoroutineScope
import app.di.signal.ModemResponse.ScanResponse
import pl.rendator.sdk.v2.litescanner.BandScanMode

class ScanResultCoroutine(
    private val owner: ResetController,
    private val mode: BandScanMode
) : suspend (CoroutineScope) -> ScanResponse? {
    override suspend fun invoke(scope: CoroutineScope): ScanResponse? = owner.scanOnce(mode)
}
