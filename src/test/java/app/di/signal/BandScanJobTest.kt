/*
 * Runs the component's USB band scanner against a simulated modem. A shadow of UsbDeviceConnection
 * joins the claimed interface to the modem, so the AT commands the scanner writes reach it and its
 * replies come back. The first test covers discovery, a denied then granted permission, a single
 * scan whose replies all fail, a continuous scan and disconnect. The second test checks reply
 * matching and reset. Uncaught exceptions go into a list in place of the default handler, and the
 * first test requires that list to stay empty.
 */
package app.di.signal

import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import app.registry.Components
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection
import pl.rendator.rfbenchmarkstd.InstalledApplication
import pl.rendator.rfbenchmarkstd.ReactHost
import pl.rendator.sdk.v2.litescanner.BandScanMode
import pl.rendator.sdk.v2.litescanner.BandScanParameters
import usbmodem.QuectelModem

@RunWith(RobolectricTestRunner::class)
@Config(application = InstalledApplication::class, shadows = [BandScanJobTest.ModemLine::class])
class BandScanJobTest {
    /** The USB line: the interface the app claims is joined to the modem stand-in. */
    @Implements(UsbDeviceConnection::class)
    class ModemLine : ShadowUsbDeviceConnection() {
        @Implementation
        override fun claimInterface(intf: UsbInterface, force: Boolean): Boolean {
            // The real shadow claims first. The modem then takes what the app writes from
            // outgoingDataStream, and its answers are fed back as incoming data.
            val claimed = super.claimInterface(intf, force)
            modem.attach(outgoingDataStream) { writeIncomingData(it) }
            return claimed
        }
    }

    companion object {
        /**
         * Kept in the companion so the shadow, which Robolectric creates itself, can reach the
         * modem each test sets up.
         */
        lateinit var modem: QuectelModem
    }

    private lateinit var scanner: UsbLiteScanner
    private lateinit var device: UsbDevice
    private val usb get() = RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)
    // What would end the app on a device: exceptions no coroutine of the scanner handles
    private val crashes = CopyOnWriteArrayList<Throwable>()
    /**
     * The handler in place before the test, put back in tearDown.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        // Records uncaught exceptions instead of letting them end the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        modem = QuectelModem()
        modem.addCell(QuectelModem.Cell("Op One", "ONE", "26001", "4G", 1300, 4321, 123456, 77, -95, -11, false))
        device = modem.createDevice()
        // Cast to the USB implementation, whose own members the tests use.
        scanner = Components.component.getLiteScanner() as UsbLiteScanner
    }

    @After
    fun tearDown() {
        // Disconnects before the modem is detached, then restores the previous handler.
        scanner.disconnect()
        modem.detach()
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    @Test
    fun findsTheModemGetsPermissionConnectsAndCountsBlankScanRepliesAsFailedAttempts() {
        // Listed without permission, so connect must ask for it.
        shadowOf(usb).addOrUpdateUsbDevice(device, false)
        val results = CopyOnWriteArrayList<Boolean>()
        scanner.connect { results += it }
        // The user first denies the permission the scanner asks for, then grants it.
        answerPermission(false)
        ReactHost.await({ results == listOf(false) }, 10_000)
        // Marked as permitted before the grant arrives, so the scanner then finds the device
        // usable.
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        answerPermission(true)
        ReactHost.await({ results == listOf(false, true) && scanner.isConnectedLiveData.value == true }, 20_000)

        // The modem answers AT+QOPSCFG and AT+QOPS; every reply is a ReadyResponse, not a
        // ScanResponse, so each of the scan's three attempts fails and nothing is stored or published.
        val scanReplies = CopyOnWriteArrayList<ModemResponse>()
        // Collects on an IO coroutine while the scan runs, keeping only replies to
        // PerformScanCommand.
        val collector = CoroutineScope(Dispatchers.IO).launch {
            scanner.responseEvents.collect { if ((it as? ModemCommandResponse)?.atCommand == AtCommand.PerformScanCommand) scanReplies += it }
        }
        scanner.startSingleScan(BandScanParameters(BandScanMode.ONLY_4G, "project", "hall", "roof"))
        ReactHost.await({ scanReplies.size == 3 }, 30_000)
        // Gives a late exception from a failed attempt time to reach the handler before crashes is
        // checked.
        Thread.sleep(500)
        assertEquals(emptyList<Any>(), crashes)
        assertEquals(emptyList<Any>(), scanner.mostRecentScanResultLiveData.value)
        assertTrue(scanner.isConnected)

        // A continuous scan keeps scanning after failed attempts, until the scanner disconnects.
        scanner.startContinuousScan(BandScanParameters(BandScanMode.ALL_BANDS, "project", "hall", "roof"))
        ReactHost.await({ scanner.isContinuousScanRunningLiveData.value == true }, 5_000)
        // Four replies beyond the single scan's three show that the continuous scan went on past
        // failures.
        ReactHost.await({ scanReplies.size == 7 }, 30_000)
        assertTrue(crashes.isEmpty() && scanner.isContinuousScanRunning)
        collector.cancel()

        scanner.disconnect()
        // Disconnecting must clear both live flags, including the one for the running scan.
        ReactHost.await({ scanner.isConnectedLiveData.value == false && scanner.isContinuousScanRunningLiveData.value == false }, 5_000)
        assertTrue(!scanner.isConnected && crashes.isEmpty())
    }

    @Test
    fun aReplyAnswersOnlyTheCommandItEchoesAndResetEndsOnTheModemsAnswer() {
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        // Permission is granted up front, and no result callback is passed.
        scanner.connect(null)
        ReactHost.await({ scanner.isConnected }, 20_000)
        val events = CopyOnWriteArrayList<ModemResponse>()
        runBlocking {
            // The collector starts before reset, so both the reset's reply and the RDY that
            // follows are caught.
            val collector = launch(Dispatchers.IO) { scanner.responseEvents.collect { events += it } }
            // The timeout turns a reset that never returns into a test failure.
            withTimeout(10.seconds) { scanner.reset() }
            // The RDY of the restarted modem echoes no command, so it answers none.
            ReactHost.await({ events.size == 2 }, 10_000)
            assertEquals(listOf(ModemCommandResponse(AtCommand.ResetCommand, ModemResponse.ReadyResponse),
                ModemResponse.ReadyResponse), events)
            // A later no-op command gets its own matching reply, so the unpaired RDY answered
            // nothing that was pending.
            assertEquals(ScanOutcome.MatchedResult(ModemResponse.ReadyResponse),
                withTimeout(10.seconds) { scanner.sendCommand(AtCommand.NoOperationCommand) })
            collector.cancel()
        }
    }

    // Android answers a permission request by sending the request's PendingIntent with the result.
    private fun answerPermission(granted: Boolean) {
        // Lets the scanner's permission request go out before its PendingIntent is looked up.
        ReactHost.idle()
        // FLAG_NO_CREATE returns the intent the scanner registered, or null if the scanner made no
        // request.
        val request = PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0,
            Intent("pl.rendator.sdk.USB_PERMISSION").setPackage(RuntimeEnvironment.getApplication().packageName),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
        // Sends it with the extras Android adds: the device and whether permission was granted.
        request.send(RuntimeEnvironment.getApplication(), 0, Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
            .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
    }
}
