package app.di.signal

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.rendator.sdk.v2.litescanner.BandScanMode
import pl.rendator.sdk.v2.litescanner.BandScanParameters

@RunWith(RobolectricTestRunner::class)
class ResponseClassifierTest {
    private val parameters = BandScanParameters(BandScanMode.ALL_BANDS, "project", "hall", "roof")
    private val scan = "AT+QOPS\r\r\n+QOPS: \"Op One\",\"ONE\",\"26001\"\r\n1,\"4G\",1300,77,4321,123456,-95,-11,0\r\n\r\nOK"

    // With the blank literals, contains("") holds for every reply, and split on nothing keeps the
    // whole text as one line, which is read as an operator line.
    @Test
    fun everyReplyIsReadyAndAScanTextYieldsNoMeasurement() {
        for (reply in listOf("", "AT\r\r\nOK", "AT+FOO\r\r\nERROR", "\r\nRDY", "AT+CFUN=1,1\r\r\nOK", scan)) {
            assertEquals(reply, ModemResponse.ReadyResponse, ResponseClassifier.classifyResponse(reply, null, parameters))
        }
        assertEquals(emptyList<Any>(), MeasurementParser.parseScanOutput(scan, Date(), 52.2, 21.0, parameters))
    }
}
