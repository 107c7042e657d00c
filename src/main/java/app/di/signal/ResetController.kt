package app.di.signal

import kotlinx.coroutines.flow.Flow
import pl.rendator.sdk.v2.litescanner.BandScanMode

// What the reset and scan steps need of the scanner that runs them
interface ResetController {
    val responseEvents: Flow<ModemResponse>

    fun log(message: String)

    suspend fun reset()

    suspend fun awaitEvent(predicate: suspend (ModemResponse) -> Boolean)

    suspend fun sendCommand(command: AtCommand): ScanOutcome

    suspend fun performScan(bandScanMode: BandScanMode): ModemResponse.ScanResponse?

    suspend fun scanOnce(scanMode: BandScanMode): ModemResponse.ScanResponse?
}
