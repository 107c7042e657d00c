/*
 * Checks that lite-scanner measurements stored in the scanner's Room repository reach the backend
 * as one object per location, then leave the repository. The test reaches the scanner's repository
 * by reflection and inserts three measurements in two locations. It then starts the background
 * export and polls the backend's query until two objects appear. Finally it checks each object's
 * fields, downloads and unzips the rows one object points to, and expects the repository to be
 * empty.
 */
package app.di.storage

import app.di.signal.UsbLiteScanner
import app.registry.Components
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Date
import java.util.UUID
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pl.rendator.rfbenchmarkstd.InstalledApplication
import pl.rendator.rfbenchmarkstd.ReactHost
import pl.rendator.rfbenchmarkstd.Stubs
import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

@RunWith(RobolectricTestRunner::class)
@Config(application = InstalledApplication::class)
class LiteScannerUploadJobTest {
    companion object {
        /**
         * Runs once before any test of the class, so the servers the export and the query below
         * use are up first.
         */
        @BeforeClass
        @JvmStatic
        fun servers() = Stubs.up()
    }

    @Test
    fun storedScanResultsReachTheBackendAsGzippedJsonAndLeaveRoom() {
        // The scanner's own repository, which its scans store through
        val repository = UsbLiteScanner::class.java.getDeclaredField("repository")
            .apply { isAccessible = true }
            .get(Components.component.getLiteScanner()) as LiteScannerMeasurementRepository
        // A random project keeps objects left by other runs from matching the query, so the
        // expected count of two holds.
        val project = "scan-" + UUID.randomUUID()
        // Two groups (by location); the second has no tags, which the object then leaves out
        runBlocking {
            // The two hall rows share tags "roof" and should merge into one object with count 2,
            // their strengths -95 and -80 kept in that order.
            repository.insertMeasurements(listOf(measurement(project, "hall", "roof", -95.0),
                measurement(project, "hall", "roof", -80.0), measurement(project, "yard", null, -70.0)))
        }

        // The export runs in the background, which is why the result is polled instead of read at
        // once.
        Components.component.getTaskRunner().exportAllInBackground()

        var uploads = listOf<JSONObject>()
        // Re-queries until exactly two objects exist or 30 seconds pass; uploads keeps the last
        // answer for the checks below.
        ReactHost.await({
            uploads = query(project)
            uploads.size == 2
        }, 30_000)
        val hall = uploads.single { it.getString("location") == "hall" }
        // Comparing one list shows all three values in a failure message instead of the first
        // mismatch only.
        assertEquals(listOf(2, "roof", 1), listOf(hall.getInt("count"), hall.getString("tags"), hall.getInt("dataVersion")))
        assertFalse(uploads.single { it.getString("location") == "yard" }.has("tags"))
        // The object's data field is a file whose url serves the group's rows as a gzip-compressed
        // JSON array.
        val rows = JSONArray(GZIPInputStream(URL(hall.getJSONObject("data").getString("url")).openStream())
            .reader().readText())
        assertEquals(listOf(-95.0, -80.0), (0 until rows.length()).map { rows.getJSONObject(it).getDouble("signalStrength") })
        assertEquals("26001", rows.getJSONObject(0).getString("operatorCode"))
        // loadAll counts every stored measurement, so this expects nothing left in the repository
        // after the upload.
        assertEquals(0, runBlocking { repository.loadAll() }.size)
    }

    /**
     * Radio fields are fixed; only project, location, tags and signal strength vary between the
     * rows.
     */
    private fun measurement(project: String, location: String, tags: String?, strength: Double) =
        LiteScannerMeasurement(strength, -11.0, "4G", "1300", "123456", "4321", "77", "Op One", "26001", false,
            52.2, 21.0, project, tags, location, Date())

    // The backend's LiteScannerMeasurement objects of the project, read with the master key
    private fun query(project: String): List<JSONObject> {
        // The backend query takes its filter as a URL-encoded JSON object, here matching on
        // project alone.
        val where = URLEncoder.encode(JSONObject().put("project", project).toString(), "UTF-8")
        val connection = URL("http://127.0.0.1:1337/parse/classes/LiteScannerMeasurement?where=$where")
            .openConnection() as HttpURLConnection
        connection.setRequestProperty("X-Parse-Application-Id", "rfbenchmark")
        connection.setRequestProperty("X-Parse-Master-Key", "rfbenchmark-master")
        // The response wraps the matching objects in a "results" array, which is unpacked into a
        // list.
        val results = JSONObject(connection.inputStream.reader().readText()).getJSONArray("results")
        return (0 until results.length()).map { results.getJSONObject(it) }
    }
}
