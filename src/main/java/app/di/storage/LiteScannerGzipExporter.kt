/*
 * Serializes measurement payloads into a gzip-compressed JSON array in a new temp file under the
 * app's files directory, doing the work on IO and Default dispatchers. writeGzipFile creates the
 * file, encodes the list, and streams the text through a UTF-8 writer into the gzip stream. Any
 * IOException is logged and gives null instead of a file.
 */
package app.di.storage

import android.content.Context
import app.logging.Log2
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.zip.GZIPOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class LiteScannerGzipExporter @Inject constructor(context: Context) {

    private val filesDir = context.filesDir

    /**
     * On success the file holds the array and one trailing newline; use closes the whole writer
     * chain, which writes the gzip trailer before the file is returned.
     */
    suspend fun writeGzipFile(measurements: List<LiteScannerMeasurementExportPayload>): File? = withContext(Dispatchers.IO){
        val file = createExportFile()
        if (file == null) {
            Log2.verbose(TAG, "Cannot create export file")
            return@withContext null
        }
        try {
            BufferedWriter(
                    OutputStreamWriter(
                            GZIPOutputStream(BufferedOutputStream(FileOutputStream(file))),
                            Charsets.UTF_8
                    ),
                    DEFAULT_BUFFER_SIZE
            ).use { bw ->
                bw.write(encodeMeasurements(measurements))
                bw.newLine()
            }
            file
        } catch (e: IOException) {
            Log2.verbose(TAG, "Cannot write to export file ", e)
            null
        }

    }

    private suspend fun encodeMeasurements(measurements: List<LiteScannerMeasurementExportPayload>) = withContext(Dispatchers.Default) {
        // An empty list still gives a valid array, "[\n\n]"; two items give "[\n{...},\n{...}\n]".
        measurements.joinToString(
                separator = ",\n",
                prefix = "[\n",
                postfix = "\n]",
        ) {
            Json.encodeToString(
                    LiteScannerMeasurementExportPayload.serializer(),
                    it
            )
        }
    }

    private fun createExportFile() = try {
        // createTempFile puts a generated part between prefix and suffix, so each call gets a new
        // file instead of overwriting an earlier export.
        File.createTempFile("lite_scanner_measurement", ".gz", filesDir)
    } catch (e: IOException) {
        Log2.verbose(TAG, "Cannot create export file ", e)
        null
    }

    companion object {
        private const val TAG = "LiteScannerExporter"
    }
}
