/*
 * Runs the installed application's measurement service against a telephony shadow and checks the
 * auto-save path. Stored signal rows are exported, and AutoSaveManager holds the upload back for
 * 15 minutes after an export. A later snapshot then sends a Measurment object whose gzipped CSV
 * file the test downloads and counts. The steps read shared state in order: the export date in
 * preferences, lastAutoSaveTime, and the pinned Measurement store.
 */
package export;

import static app.di3.MeasurementStorageJobTest.signalChanges;
import static app.di3.MeasurementStorageJobTest.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.bytecode.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Instant;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import app.di3.MeasurementQueue;
import app.registry.Components;
import live.ValueStore;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.parse.Measurement;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class AutoSaveJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void exportsTheStoredSignalAndSendsItToTheBackendOnSchedule() throws Exception {
        long start = System.currentTimeMillis();
        AutoSaveManager autoSave = Components.component.getClock();
        MeasurementQueue signal = Components.component.getConfigManager().getState().getLiveChecks();
        ValueStore<Measurement> pinned = Components.component.getConfigManager().getState().getRegistry().find(Measurement.class);
        // The last signal export was 5 hours ago: the signal exports once more than 10 rows are stored.
        Components.component.getPreferences().edit().putLong("exportDate", start - 5 * 3600_000L).commit();
        signal.loadExportDate();

        ShadowTelephonyManager telephony = startService();
        // Each poll feeds one signal change through signalChanges, for at most 60 seconds, until
        // an auto-save pass stamps lastAutoSaveTime at or after start.
        ReactHost.await(() -> {
            signalChanges(telephony, 1);
            return autoSave.lastAutoSaveTime >= start;
        }, 60_000);
        // The pinned Measurement store is expected at version 1 after this first export.
        assertEquals(1, pinned.getVersion());
        // An export ran just now, so the auto-save waits its 15 minutes before sending.
        assertFalse(autoSave.shouldAutoSave());
        // Nothing created since start has reached the backend yet.
        assertEquals(0, uploaded(start).length());

        // 15 minutes pass; the next snapshot starts the auto-save.
        autoSave.lastAutoSaveTime -= 15 * 60_000L + 1;
        ReactHost.await(() -> {
            signalChanges(telephony, 1);
            return uploaded(start).length() > 0;
        }, 60_000);
        JSONObject measurement = uploaded(start).getJSONObject(0);
        assertEquals(21, measurement.getInt("dataVersion"));
        assertTrue(measurement.getInt("count") > 10);
        List<String[]> lines;
        try (CSVReader reader = new CSVReader(new InputStreamReader(new GZIPInputStream(
                get(measurement.getJSONObject("data").getString("url")))))) {
            lines = reader.readAll();
        }
        // The file holds one line more than count: for example, 12 counted rows give 13 lines.
        assertEquals(measurement.getInt("count") + 1, lines.size());
        // Once sent, it leaves the pin store.
        ReactHost.await(() -> Components.component.getDatabase().countByClass(Measurement.PARSE_CLASS_NAME) == 0, 10_000);
    }

    /** The Measurment objects the backend received since the given time. */
    private static JSONArray uploaded(long since) {
        try {
            // The where clause asks for objects whose createdAt is after since, written as a Parse
            // Date holding an ISO-8601 instant.
            String where = "{\"createdAt\":{\"$gt\":{\"__type\":\"Date\",\"iso\":\"" + Instant.ofEpochMilli(since) + "\"}}}";
            InputStream in = get("http://127.0.0.1:1337/parse/classes/Measurment?where=" + URLEncoder.encode(where, "UTF-8"));
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("results");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static InputStream get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both Parse headers go on every request made here, including the file download.
        connection.setRequestProperty("X-Parse-Application-Id", "rfbenchmark");
        connection.setRequestProperty("X-Parse-Master-Key", "rfbenchmark-master");
        return connection.getInputStream();
    }
}
