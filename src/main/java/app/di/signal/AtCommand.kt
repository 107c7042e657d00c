/*
 * Defines the fixed set of modem commands, each holding the literal AT text to send and the
 * ModemResponse subclass its reply should be read as. Of the four commands shown, only the scan
 * configuration takes a parameter.
 */
package app.di.signal

import kotlin.reflect.KClass
import pl.rendator.sdk.v2.litescanner.BandScanMode

// AT commands sent to the modem, each paired with the response type it expects
sealed interface AtCommand {
    val commandString: String
    val responseType: KClass<out ModemResponse>

    data object PerformScanCommand : AtCommand {
        override val commandString = "AT+QOPS"
        override val responseType = ModemResponse.ScanResponse::class
    }

    data class ConfigureScanCommand(
        private val scanMode: BandScanMode,
    ) : AtCommand {
        /**
         * The mode's configValue is appended unquoted after the quoted scancontrol key. The reply
         * is typed as UnknownResponse, not a specific result.
         */
        override val commandString = "AT+QOPSCFG=\"scancontrol\"," + scanMode.configValue
        override val responseType = ModemResponse.UnknownResponse::class
    }

    data object ResetCommand : AtCommand {
        override val commandString = "AT+CFUN=1,1"
        override val responseType = ModemResponse.RebootResponse::class
    }

    data object NoOperationCommand : AtCommand {
        override val commandString = "AT"
        override val responseType = ModemResponse.OkResponse::class
    }
}
