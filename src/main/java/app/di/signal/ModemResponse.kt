package app.di.signal

import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

// A complete reply from the modem, as ResponseClassifier sorts it, or the loss of the port
sealed interface ModemResponse {
    data object ReadyResponse : ModemResponse

    data object ErrorResponse : ModemResponse

    data object OkResponse : ModemResponse

    data object RebootResponse : ModemResponse

    data object UnknownResponse : ModemResponse

    // Emitted by the scanner itself when the port is released, not read from the modem
    data object DisconnectedResponse : ModemResponse

    data class ScanResponse(val measurements: List<LiteScannerMeasurement>) : ModemResponse

    data class RawResponse(val text: String) : ModemResponse
}
