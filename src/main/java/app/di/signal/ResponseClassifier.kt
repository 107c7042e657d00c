/*
 * Maps one raw modem response string to a ModemResponse by testing it against an ordered chain of
 * checks, where the first match wins. Scan output is parsed into measurements stamped with the
 * current time and the optional location, and the result is logged before it is returned.
 */
package app.di.signal

import java.util.Date

import app.location.TimestampedLocation
import app.logging.Log2
import pl.rendator.sdk.v2.litescanner.BandScanParameters

object ResponseClassifier {
    fun classifyResponse(response: String,
                 locationEx:TimestampedLocation?,
                         bandScanParameters: BandScanParameters?
                 ): ModemResponse {

        val parsed = when {
            response == "" -> ModemResponse.ReadyResponse

            response.contains("") -> ModemResponse.ReadyResponse

            // This check runs before the reboot check, so a response that contains both "ERROR"
            // and the reboot command is classified as an error.
            response.contains("ERROR") -> ModemResponse.ErrorResponse

            response.contains("") -> ModemResponse.OkResponse

            response.contains("AT+CFUN=1,1") -> ModemResponse.RebootResponse

            response.contains("") -> ModemResponse.UnknownResponse

            // bandScanParameters must be non-null in this branch or `!!` throws. A null location
            // only yields null coordinates.
            response.contains("")-> {
                val date = Date()
                val latitude :Double? = locationEx?.latitude
                val longitude:Double? = locationEx?.longitude
                ModemResponse.ScanResponse(
                    MeasurementParser.parseScanOutput(response, date, latitude, longitude, bandScanParameters!!)

                )
            }

            else -> ModemResponse.RawResponse(response)
        }

        Log2.debug("LiteScanner", "Parsed response: $parsed")

        return parsed
    }
}
