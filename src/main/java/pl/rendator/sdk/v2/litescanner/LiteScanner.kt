package pl.rendator.sdk.v2.litescanner

import androidx.lifecycle.LiveData
import kotlinx.coroutines.flow.Flow

interface LiteScanner {
    /**
     * Each state is offered as a current value, a Flow and a LiveData.
     */
    val mostRecentScanResultFlow: Flow<List<LiteScannerMeasurement>>
    val mostRecentScanResultLiveData: LiveData<List<LiteScannerMeasurement>>

    /**
     * This state is separate from the connect callback, which reports a single attempt.
     */
    val isConnected: Boolean
    val isConnectedFlow: Flow<Boolean>
    val isConnectedLiveData: LiveData<Boolean>

    /**
     * Covers continuous scanning only; startSingleScan has no running flag here.
     */
    val isContinuousScanRunning: Boolean
    val isContinuousScanRunningFlow: Flow<Boolean>
    val isContinuousScanRunningLiveData: LiveData<Boolean>

    /**
     * Connects the scanner.
     *
     * @param onConnectionResult will be called when connection attempt is finished. The callback will tell if the connection was successful.
     */
    fun connect(onConnectionResult: ((success: Boolean) -> Unit)?)

    /**
     * Disconnects the scanner.
     */
    fun disconnect()

    /**
     * Starts continuous scanning mode.
     * @param bandScanParameters bands to scan, location and tags
     *
     */
    fun startContinuousScan(bandScanParameters: BandScanParameters)

    /**
     * Stops continuous scanning mode.
     *
     */
    fun stopContinuousScan()

    /**
     * Starts a single scan
     * @param bandScanParameters what bands to scan, location and tags
     *
     */
    fun startSingleScan(bandScanParameters: BandScanParameters)

}
