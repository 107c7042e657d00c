/*
 * Turns the scanner's multi-line text output into a list of LiteScannerMeasurement objects.
 * parseScanOutput splits the input into lines and tests each one in turn. An operator line
 * replaces the current operator, and each measurement line is handed to one of three record
 * parsers along with that operator. The record parsers read comma-separated fields by position and
 * pass them, with the shared date, coordinates and band-scan parameters, straight into the
 * measurement constructor. Because the operator is carried forward, the order of lines decides
 * which MCC/MNC each record gets.
 */
package app.di.signal

import java.util.Date

import pl.rendator.sdk.v2.litescanner.BandScanParameters
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

object MeasurementParser {

    /**
     * Fields 0 and 1 are never read, and the line needs at least nine fields or indexing throws.
     * Fields 6 and 7 must parse as doubles and field 8 as an integer, otherwise a
     * NumberFormatException escapes to the caller.
     */
    private fun parseRecordA(
        line: String,
        operator: Operator,
        date: Date,
        latitude: Double?,
        longitude: Double?,
        bandScanParameters: BandScanParameters
    ): LiteScannerMeasurement {
        val fields = line.split(',').map { it.trim() }

        val pci = fields[2]
        val earfcn = fields[3]
        val rspr = fields[4]
        val rssi = fields[5]
        val rsrp = fields[6].toDouble()
        val rsrq = fields[7].toDouble()
        val hasSCI = (fields[8].toInt() == 1)

        // The stored RSRQ is the raw value times -0.71, so a raw 14 becomes -9.94.
        val scaledRsrq = rsrq * -0.71

        val mcc = operator.mcc
        val mnc = operator.mnc

        return LiteScannerMeasurement(
            rsrp,
            scaledRsrq,
            "",
            pci,
            rssi,
            rspr,
            earfcn,
            mcc,
            mnc,
            hasSCI,
            latitude,
            longitude,
            bandScanParameters.project,
            bandScanParameters.tags,
            bandScanParameters.location,
            date
        )
    }

    /**
     * Field 7 is never read here, and RSRQ is always set to -99.0. The constructor arguments are
     * positional, and their order differs from parseRecordA and parseRecordB, so any change to the
     * constructor must be checked against each parser.
     */
    private fun parseRecordC(
        line: String,
        operator: Operator,
        date: Date,
        latitude: Double?,
        longitude: Double?,
        bandScanParameters: BandScanParameters
    ): LiteScannerMeasurement {
        val fields = line.split(',').map { it.trim() }

        val uarfcn = fields[2]
        val pci = fields[3]
        val rscp = fields[4]
        val sqnr = fields[5]
        val rssi = fields[6].toDouble()
        val interference = (fields[8].toInt() == 1)

        // RSRP is offset from field 6, so a raw value of -20 gives -130.0.
        var rsrp:Double = rssi - 110

        val mcc = operator.mcc
        val mnc = operator.mnc

        return LiteScannerMeasurement(
            rsrp,
            -99.0,
            "",
            uarfcn,
            rscp,
            pci,
            sqnr,
            mcc,
            mnc,
            interference,
            latitude,
            longitude,
            bandScanParameters.project,
            bandScanParameters.tags,
            bandScanParameters.location,
            date
        )
    }
    /**
     * Field 7 is passed through as RSRQ without scaling. Field 6 becomes RSRP unchanged, so a raw
     * -85 stays -85.0.
     */
    private fun parseRecordB(
        line: String,
        operator: Operator,
        date: Date,
        latitude: Double?,
        longitude: Double?,
        bandScanParameters: BandScanParameters
    ): LiteScannerMeasurement {
        val fields = line.split(',').map { it.trim() }

        val uarfcn = fields[2]
        val pci = fields[3]
        val rscp = fields[4]
        val sqnr = fields[5]
        val rssi = fields[6].toDouble()
        val rsrq = fields[7].toDouble()
        val interference = (fields[8].toInt() == 1)

        var rsrp:Double = rssi

        val mcc = operator.mcc
        val mnc = operator.mnc

        return LiteScannerMeasurement(
            rsrp,
            rsrq,
            "",
            uarfcn,
            sqnr,
            rscp,
            pci,
            mcc,
            mnc,
            interference,
            latitude,
            longitude,
            bandScanParameters.project,
            bandScanParameters.tags,
            bandScanParameters.location,
            date
        )
    }

    // An operator line sets the operator used for the measurement lines that follow it.
    fun parseScanOutput(
        input: String,
        date: Date,
        latitude: Double?,
        longitude: Double?,
        bandScanParameters: BandScanParameters
    ): List<LiteScannerMeasurement> {

        // Records that come before any operator line get a blank MCC and MNC.
        var operator = Operator("", "")
        // Each accepted record creates a new list through `+`, so the result keeps the line order.
        var measurements = listOf<LiteScannerMeasurement>()
        val lines =
            input.replace("","").split(*charArrayOf())
        // Only the first matching branch runs, so a line that passes an earlier test never reaches
        // a later parser. Lines that match no test add nothing.
        for (line in lines) {
            if (line.startsWith("")) {
                operator = parseOperatorLine(line)
            } else if (line.contains("")) {
                val record = parseRecordC(line, operator, date, latitude, longitude, bandScanParameters)
                measurements = measurements + record
            } else if (line.contains("")){
                val record = parseRecordA(line, operator, date, latitude, longitude, bandScanParameters)

                measurements = measurements + record
            } else if (line.contains("")){
                val record = parseRecordB(line, operator, date, latitude, longitude, bandScanParameters)
                measurements = measurements + record
            }


        }
        return measurements
    }

    /**
     * The first and third split parts become the Operator's two values and the second part is
     * skipped. A line with fewer than three parts throws IndexOutOfBoundsException.
     */
    private fun parseOperatorLine(line: String): Operator {
        val parts = line.removePrefix("").split("")
        return Operator(parts[0].trim().trim(*charArrayOf()), parts[2].trim().trim(*charArrayOf()))
    }



}
