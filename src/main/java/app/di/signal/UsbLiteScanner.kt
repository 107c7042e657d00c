/*
 * Drives a scanning modem attached over USB serial: it finds and opens the device, writes AT
 * commands to it, and turns the text it sends back into ModemResponse events that pending commands
 * match against. connect probes for the first matching driver and asks for USB permission through
 * a broadcast if needed; connectDevice then opens port index 2, starts the IO manager and confirms
 * the link with a no-op command. Incoming chunks are buffered on a single-threaded dispatcher
 * until an OK, RDY or ERROR marker appears, then classified and emitted on responseEvents. Scans
 * run under scanMutex with up to three attempts, each configuring and then requesting a scan,
 * storing the measurements and publishing them. Connection and continuous-scan state are kept as
 * paired StateFlow and LiveData values that are always written together.
 */
package app.di.signal

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.hoho.android.usbserial.driver.ProbeTable
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.hoho.android.usbserial.util.SerialInputOutputManager
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.logging.Log2
import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository
import pl.rendator.rfcore.litescanner.QuectelDriver
import pl.rendator.rfcore.signal.SignalStore
import pl.rendator.sdk.v2.litescanner.BandScanMode
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import pl.rendator.sdk.v2.litescanner.LiteScanner
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement
import app.di.storage.LiteScannerMeasurementSender

/**
 * One instance holds the USB link for the whole app; its mutable fields are read and written from
 * receiver callbacks on the main thread, from the IO scope and from GlobalScope coroutines.
 */
@Singleton
class UsbLiteScanner @Inject constructor(
    private val context: Context,
    private val signalStore: SignalStore,
    private val repository: LiteScannerMeasurementRepository,
    private val exporter: LiteScannerMeasurementSender
) : LiteScanner, ResetController {
    /**
     * The !! makes construction throw a NullPointerException if the platform returns no
     * UsbManager.
     */
    private val usbManager: UsbManager = ContextCompat.getSystemService(context, UsbManager::class.java)!!

    /**
     * Null means no open port; sendCommand checks this first and answers DisconnectedResult
     * without taking the lock.
     */
    internal var serialPort: UsbSerialPort? = null

    /**
     * Set by connect from the first probed driver, then read by connectDevice, requestPermission
     * and the receiver's log lines.
     */
    private var usbDevice: UsbDevice? = null

    private var ioManager: SerialInputOutputManager? = null

    private var scanJob: Job? = null

    /**
     * Set by connect and cleared by disconnect; while true, an attach broadcast re-runs connect
     * with the stored callback.
     */
    private var connectRequested: Boolean = false

    /**
     * Kept across the permission round trip and device re-attach, so the final outcome reaches the
     * caller that asked to connect.
     */
    private var connectionResultCallback: ((Boolean) -> Unit)? = null

    override val isConnectedFlow = MutableStateFlow(false)

    override val isConnectedLiveData = MutableLiveData(false)

    /**
     * SupervisorJob keeps one failed scan coroutine from cancelling the others launched here.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override val isContinuousScanRunningFlow = MutableStateFlow(false)

    override val isContinuousScanRunningLiveData = MutableLiveData(false)

    private var bandScanParameters: BandScanParameters? = null

    /**
     * Holds partial modem output until a terminator arrives; it is changed on the single-threaded
     * dispatcher and cleared by releasePort.
     */
    private var responseBuffer = ""

    /**
     * With no replay, events emitted while nobody collects are lost; the 256 extra slots let
     * emitResponse proceed without suspending while slow collectors catch up.
     */
    override val responseEvents = MutableSharedFlow<ModemResponse>(extraBufferCapacity = 256)

    /**
     * Keeps one command in flight at a time, so pendingCommand and the echo check in emitResponse
     * refer to the same command.
     */
    private val sendCommandMutex = Mutex()

    // The command last written, which a reply must echo to count as its answer
    @Volatile
    private var pendingCommand: AtCommand? = null

    /**
     * Serializes performScan, so a single scan and the continuous loop never drive the modem at
     * once.
     */
    private val scanMutex = Mutex()

    override val mostRecentScanResultFlow = MutableStateFlow(emptyList<LiteScannerMeasurement>())

    override val mostRecentScanResultLiveData =
        MutableLiveData(emptyList<LiteScannerMeasurement>())

    /**
     * The custom ProbeTable registers one vendor/product id pair for QuectelDriver, so
     * findAllDrivers and probeDevice only recognize devices with that pair.
     */
    private val usbSerialProber =
        UsbSerialProber(
            ProbeTable().addProduct(
                11388,
                401,
                QuectelDriver::class.java
            )
        )

    private val usbReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    PERMISSION_ACTION -> {
                        // A missing extra defaults to false and is treated as a denial.
                        val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)

                        if (granted) {
                            log("Permission granted for device: ${usbDevice?.deviceName}")
                            connectDevice()
                        } else {
                            log("Permission denied for device: ${usbDevice?.deviceName}")
                            connectionResultCallback?.invoke(false)
                        }
                    }

                    UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                        // Lets a device plugged in after connect was called finish connecting
                        // without another call from the caller.
                        if (connectRequested) {
                            connect(connectionResultCallback)
                        }
                    }
                }
            }
        }

    /**
     * When no driver is found this returns without calling the callback; the stored callback then
     * waits for an attach broadcast to retry.
     */
    override fun connect(onConnectionResult: ((Boolean) -> Unit)?) {
        connectRequested = true

        if (isConnected) {
            onConnectionResult?.invoke(true)
            return
        }
        // Stored only after the connected check, so an early return leaves any earlier callback in
        // place.
        connectionResultCallback = onConnectionResult

        val permissionFilter = IntentFilter(PERMISSION_ACTION)
        permissionFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        // The permission intent from requestPermission names this package, so it still reaches the
        // receiver even though the receiver is not exported.
        ContextCompat.registerReceiver(
            context,
            usbReceiver,
            permissionFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        log("Discovering devices...")
        val drivers = usbSerialProber.findAllDrivers(usbManager)

        if (drivers.isEmpty()) {
            log("No devices found")
            return
        }

        // If several devices match, only the first driver is used.
        usbDevice = drivers[0].device

        if (usbManager.hasPermission(usbDevice)) {
            connectDevice()
        } else {
            requestPermission()
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * logged and ignored so the scan stop and port release still run.
     */
    override fun disconnect() {
        connectRequested = false

        try {
            context.unregisterReceiver(usbReceiver)
        } catch (e: IllegalArgumentException) {
            log("Error unregistering receiver, probably not registered")
        }

        stopContinuousScan()

        releasePort()
    }

    override val isConnected: Boolean
        get() = isConnectedFlow.value

    override val isContinuousScanRunning: Boolean
        get() = isContinuousScanRunningFlow.value

    override fun startContinuousScan(bandScanParameters: BandScanParameters) {
        log("Starting single scan, band scan mode: ${bandScanParameters.scanMode}")
        this.bandScanParameters = bandScanParameters

        // The new coroutine joins the old one before setting the running flag, so the old job's
        // finally, which clears the flag, cannot overwrite the new true.
        val previousJob = scanJob
        previousJob?.cancel()
        scanJob =
            scope.launch {
                previousJob?.join()
                setContinuousScanRunning(true)

                try {
                    // collectLatest cancels the scan loop whenever the connection flag changes; a
                    // drop to false leaves the job waiting, and a later true starts a fresh loop.
                    // The loop ends only by cancellation, which runs the finally.
                    isConnectedFlow.collectLatest { connected ->
                        if (connected) {
                            while (true) {
                                val success = performScan(bandScanParameters.scanMode)

                                // A null result loops straight into the next performScan; only a
                                // success waits SCAN_DELAY, 5 s, before the next scan.
                                if (success == null) {
                                    log("Scan failed")
                                } else {
                                    log("Scan successful, waiting before scanning again")
                                    delay(SCAN_DELAY)
                                }
                            }
                        } else {
                            log("Waiting for connection before starting scan")
                        }
                    }
                } finally {
                    setContinuousScanRunning(false)
                    exporter.exportAllInBackground()
                }
            }
    }

    /**
     * This job is not stored in scanJob, so stopContinuousScan does not cancel it; scanMutex still
     * keeps it from overlapping a continuous scan.
     */
    override fun startSingleScan(bandScanParameters: BandScanParameters) {
        log("Starting single scan, band scan mode: ${bandScanParameters.scanMode}")
        this.bandScanParameters = bandScanParameters

        scope.launch {
            val result = performScan(bandScanParameters.scanMode)

            if (result != null) {
                exporter.exportAllInBackground()
            }
        }
    }

    /**
     * Only cancels; the running flag is cleared and the export started by the job's own finally.
     */
    override fun stopContinuousScan() {
        scanJob?.cancel()
    }

    /**
     * Callback results here come from a background coroutine. If openDevice returns null, it
     * returns without calling the callback.
     */
    private fun connectDevice() {
        GlobalScope.launch {
            val driver = usbSerialProber.probeDevice(usbDevice)

            if (driver == null) {
                log("No driver found")
                connectionResultCallback?.invoke(false)
                return@launch
            }

            val connection = usbManager.openDevice(driver.device) ?: return@launch

            // Takes the port at index 2 of the driver's port list.
            serialPort = driver.ports[2]

            try {
                serialPort?.open(connection)

                startIoManager()

                log("Device opened")

                // The device counts as connected only when the no-op command gets a reply that
                // echoes it; any other outcome tears the link down.
                when (sendCommand(AtCommand.NoOperationCommand)) {
                    is ScanOutcome.MatchedResult -> {
                        connectionResultCallback?.invoke(true)

                        log("Device connected")
                        setConnected(true)
                    }

                    else -> {
                        connectionResultCallback?.invoke(false)
                        log("Connection check failed")

                        disconnect()
                    }
                }
            } catch (e: IOException) {
                Log2.error("LiteScanner", "Error connecting", e)
                disconnect()
                connectionResultCallback?.invoke(false)
            }
        }
    }

    /**
     * The listener decodes each chunk as UTF-8 text for processResponseChunk; a reader error
     * releases the port, which marks the link down and emits DisconnectedResponse.
     */
    private fun startIoManager() {
        val port = serialPort ?: return

        log("Starting IO Manager...")
        ioManager =
            SerialInputOutputManager(
                port,
                object : SerialInputOutputManager.Listener {
                    override fun onNewData(data: ByteArray) {
                        val dataStr = String(data, Charsets.UTF_8)

                        processResponseChunk(dataStr)
                    }

                    override fun onRunError(e: Exception) {
                        log("Error in serial IO Manager: $e")

                        releasePort()
                    }
                }
            )

        ioManager?.start()
    }

    private fun stopIoManager() {
        // The listener is cleared before stopping, so the manager has no callback left to report
        // an error back into releasePort.
        ioManager?.listener = null
        ioManager?.stop()
        ioManager = null
    }

    private fun requestPermission() {
        // FLAG_MUTABLE lets the system add the grant result extra, and FLAG_UPDATE_CURRENT reuses
        // the one request-code-0 pending intent across repeated requests.
        val pendingIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(PERMISSION_ACTION).setPackage(context.packageName),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        usbManager.requestPermission(usbDevice, pendingIntent)

        log("Permission request sent")
    }

    /**
     * Stops the reader before closing the port so no read runs on a closed port, then clears state
     * and wakes waiters with DisconnectedResponse.
     */
    private fun releasePort() {
        stopIoManager()

        try {
            serialPort?.close()
        } catch (e: IOException) {
            log("Error closing port: $e")
        }

        serialPort = null

        setConnected(false)

        responseBuffer = ""

        // emit suspends, and releasePort is also called from non-suspending code such as the
        // reader's error callback, so the event goes out from a launched coroutine.
        GlobalScope.launch {
            log("Emitting disconnected event")
            responseEvents.emit(ModemResponse.DisconnectedResponse)
            log("Disconnected event emitted")
        }
        log("Disconnected")
    }

    /**
     * The StateFlow changes at once; postValue hands the LiveData update to the main thread, so
     * both setters can be called from any thread.
     */
    fun setConnected(connected: Boolean) {
        isConnectedFlow.value = connected
        isConnectedLiveData.postValue(connected)
    }

    fun setContinuousScanRunning(running: Boolean) {
        isContinuousScanRunningFlow.value = running
        isContinuousScanRunningLiveData.postValue(running)
    }

    /**
     * Each attempt may take 165 s (155 + 10). A null result retries at once, while a timeout first
     * runs reset; after three failed attempts the lock is released and null is returned.
     */
    override suspend fun performScan(bandScanMode: BandScanMode): ModemResponse.ScanResponse? {
        val maxRetries = 3

        scanMutex.withLock {
            log("##################################################################################################################\n" +
                "##################################################################################################################\n" +
                "###################################  BEGINNING THE SCAN  #########################################################\n" +
                "##################################################################################################################\n" +
                "##################################################################################################################"
            )

            for (retryCount in 0 until maxRetries) {
                log("Starting scan attempt $retryCount")
                try {
                    val scanResult =
                        withTimeout(SCAN_TIMEOUT + SCAN_TIMEOUT_MARGIN) {
                            scanOnce(bandScanMode)
                        }

                    if (scanResult == null) {
                        log("Scan attempt $retryCount failed, retrying...")
                    } else {
                        log("Scan attempt $retryCount successful")
                        return scanResult
                    }
                } catch (e: TimeoutCancellationException) {
                    log(
                        "Timeout requesting scan after ${(SCAN_TIMEOUT + SCAN_TIMEOUT_MARGIN).inWholeSeconds} " +
                            "seconds. Resetting and retrying..."
                    )
                    // Reset runs while scanMutex is still held, so no other scan sends commands
                    // during it.
                    reset()
                    log("Retrying scan...")
                }
            }
        }
        log("Scan failed after $maxRetries retries")

        return null
    }

    override suspend fun scanOnce(scanMode: BandScanMode): ModemResponse.ScanResponse? {
        val configureScanResult = sendCommand(AtCommand.ConfigureScanCommand(scanMode))
        // The pause follows configuring whether it succeeded or not.
        delay(RETRY_DELAY)

        if (configureScanResult !is ScanOutcome.MatchedResult) {
            log("Error configuring scan, retrying")
            return null
        }

        val performScanResult = requestScan()

        if (performScanResult !is ScanOutcome.MatchedResult) {
            log("Error performing scan: $performScanResult, retrying")
            return null
        }

        // A matched reply to PerformScanCommand that is not a ScanResponse counts as a failed
        // attempt.
        val response = performScanResult.response as? ModemResponse.ScanResponse ?: return null
        val measurements = response.measurements
        repository.insertMeasurements(measurements)

        mostRecentScanResultFlow.value = measurements
        mostRecentScanResultLiveData.postValue(measurements)

        return response
    }

    /**
     * Times the scan request only for the log; the outcome is returned unchanged.
     */
    private suspend fun requestScan(): ScanOutcome {
        val (result, duration) =
            measureTimedValue {
                sendCommand(AtCommand.PerformScanCommand)
            }

        if (result is ScanOutcome.MatchedResult) {
            log("Scan request successful after ${duration.inWholeSeconds} seconds, saving results")
        } else {
            log("Got unexpected response after scan request, retrying. Took: ${duration.inWholeSeconds} seconds. Response: $result")
        }

        return result
    }

    /**
     * An IOException yields a non-null ErrorResult and is returned without a retry; only a null
     * from awaitResponse, meaning no matching reply, earns the second try. Two silent waits cost
     * 155 + 2 + 155 = 312 s before ErrorResult.
     */
    override suspend fun sendCommand(command: AtCommand): ScanOutcome {
        if (serialPort == null) {
            return ScanOutcome.DisconnectedResult
        }

        return withContext(Dispatchers.IO) {
            log("Before sendCommandMutex: $command")
            val outcome =
                sendCommandMutex.withLock {
                    log("In sendCommandMutex: $command")

                    val firstResult =
                        try {
                            awaitResponse(command)
                        } catch (e: IOException) {
                            log("Error sending command: $e")
                            ScanOutcome.ErrorResult
                        }

                    if (firstResult != null) {
                        return@withLock firstResult
                    }
                    delay(RETRY_DELAY)

                    val result =
                        try {
                            awaitResponse(command)
                        } catch (e: IOException) {
                            log("Error sending command: $e")
                            ScanOutcome.ErrorResult
                        }

                    result ?: ScanOutcome.ErrorResult
                }

            log("Out sendCommandMutex")

            outcome
        }
    }

    // Writes the command and waits for the reader's answer to it; null when no answer came in time
    private suspend fun awaitResponse(command: AtCommand): ScanOutcome? =
        coroutineScope {
            // Filled in by the predicate when the matching event arrives, and read after the
            // collector finishes.
            var response: ModemResponse? = null

            val responseJob =
                launch(start = CoroutineStart.UNDISPATCHED) {
                    awaitEvent { event ->
                        if (event is ModemCommandResponse && event.atCommand == command) {
                            response = event.response
                            true
                        } else {
                            false
                        }
                    }
                }

            log("Sending command: $command")
            // Set before writing so that emitResponse can tag the echoed reply. It is not cleared
            // afterwards and keeps naming the last command sent.
            pendingCommand = command
            // AT commands end with CR LF; the write gives up after 500 ms and throws, which
            // sendCommand turns into ErrorResult.
            serialPort?.write(
                (command.commandString + "\r\n").toByteArray(Charsets.UTF_8),
                500
            )
            log("Command sent: $command")

            try {
                // The collector ends as soon as the predicate accepts an event, so join returns
                // once the tagged reply for this command has arrived.
                withTimeout(SCAN_TIMEOUT) {
                    responseJob.join()
                }
            } catch (e: TimeoutCancellationException) {
                log("Command timeout")
                responseJob.cancel()
                return@coroutineScope null
            }

            val received = response
            if (received != null) {
                log("Response received: $command")
                ScanOutcome.MatchedResult(received)
            } else {
                null
            }
        }

    /**
     * Suspends until the first event for which predicate returns true, logging every event it sees
     * on the way.
     */
    override suspend fun awaitEvent(predicate: suspend (ModemResponse) -> Boolean) {
        responseEvents
            .onEach { response -> log("awaitEvent: got response $response") }
            .first(predicate)
    }

    /**
     * A parallelism of 1 lets only one chunk handler run at a time, so responseBuffer is never
     * appended to by two coroutines at once.
     */
    private val dispatcher = Dispatchers.Default.limitedParallelism(1)

    private suspend fun emitResponse(responseStr: String) {
        // Classification uses the current location value and the band parameters set by the most
        // recent scan call, which may be null before any scan.
        val response = ResponseClassifier.classifyResponse(
            responseStr,
            signalStore.LOCATION.value.value,
            bandScanParameters
        )

        log("Emitting response: $response")
        // A reply answers the command in flight only when it echoes that command.
        val command = pendingCommand
        responseEvents.emit(
            if (command != null && responseStr.contains(command.commandString)) {
                ModemCommandResponse(command, response)
            } else {
                response
            }
        )
        log("Response emitted: $response")
    }

    override fun log(message: String) {
        Log2.log("LiteScanner", message)
    }

    // On different thread than main
    private fun processResponseChunk(response: String) {
        // Worked example: chunks "AT\r\n" then "OK\r\n" leave the buffer unterminated after the
        // first; after the second it contains OK, so the whole text is emitted and the buffer
        // emptied. Any chunk text containing one of the markers ends the response.
        GlobalScope.launch(dispatcher) {
            log(
                "Response part (escaped) (got on thread: ${Thread.currentThread().name})" +
                ": ${Json.encodeToString(response)}"
            )

            responseBuffer += response

            if (responseBuffer.contains("OK") || responseBuffer.contains("RDY") ||
                responseBuffer.contains("ERROR")
            ) {
                log("Parsing full response (escaped): ${Json.encodeToString(responseBuffer)}")

                emitResponse(responseBuffer)
                responseBuffer = ""
            }
        }
    }

    /**
     * Keeps rerunning resetSequence until one run finishes within 25 s. With no open port,
     * sendCommand returns DisconnectedResult at once and the loop ends on the first try.
     */
    override suspend fun reset() {
        while (true) {
            try {
                withTimeout(25.seconds) { resetSequence() }
                return
            } catch (e: TimeoutCancellationException) {
                log("Reset timed out, retrying...")
            }
        }
    }

    /**
     * The reset command's outcome is ignored; finishing within the caller's time limit is all that
     * counts.
     */
    private suspend fun resetSequence() {
        coroutineScope {
            log("Resetting reader")
            sendCommand(AtCommand.ResetCommand)
        }
    }

    companion object {
        /**
         * Action string for the permission result broadcast; requestPermission and the receiver's
         * filter must use the same value.
         */
        private const val PERMISSION_ACTION = "pl.rendator.sdk.USB_PERMISSION"

        /**
         * Pause between continuous scans, applied only after a successful scan.
         */
        private val SCAN_DELAY = 5.seconds

        /**
         * Timeout for one awaited reply in awaitResponse, and the base of the per-attempt limit in
         * performScan.
         */
        private val SCAN_TIMEOUT = 155.seconds

        private val RETRY_DELAY = 2.seconds

        /**
         * Extra time added on top of SCAN_TIMEOUT for a whole scan attempt, which also includes
         * configuring and the pause that follows it.
         */
        private val SCAN_TIMEOUT_MARGIN = 10.seconds

        // Write timeout for a command, as awaitResponse uses
        fun writeTimeout() = 500.milliseconds
    }
}
