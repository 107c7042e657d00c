package app.di.signal

import kotlin.reflect.KClass
import pl.rendator.sdk.v2.litescanner.BandScanMode

// AT commands sent to the modem, each paired with the response type it expects
sealed interface AtCommand {
    val value: String
    val responseType: KClass<out ModemResponse>

    data object PerformScan : AtCommand {
        override val value = "AT+QOPS"
        override val responseType = ModemResponse.ScanResponse::class
    }

    data class ConfigureScan(
        private val scanMode: BandScanMode,
    ) : AtCommand {
        /**
         * The mode's configValue follows the quoted parameter name after a comma.
         */
        override val value = "AT+QOPSCFG=\"scancontrol\"," + scanMode.configValue
        override val responseType = ModemResponse.UnknownResponse::class
    }

    data object Reset : AtCommand {
        /**
         * The modem is expected to restart, so a reboot reply is awaited rather than OK.
         */
        override val value = "AT+CFUN=1,1"
        override val responseType = ModemResponse.RebootResponse::class
    }

    data object NoOperation : AtCommand {
        /**
         * Bare AT performs no action, and only OK is expected back.
         */
        override val value = "AT"
        override val responseType = ModemResponse.OkResponse::class
    }
}
