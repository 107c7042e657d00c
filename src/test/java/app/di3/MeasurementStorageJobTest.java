/*
 * Checks that the measuring service stores a row for each signal change of Robolectric's shadowed
 * phone, and that the stored rows export as a gzipped CSV. startService grants permissions, sets
 * the operator on the shadowed TelephonyManager and creates GsmService. signalChanges then pushes
 * LTE signal strengths one by one, idling the main looper after each. Both tests use the
 * application's shared DatabaseManager, so counts are taken relative to what is already stored.
 */
package app.di3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import app.database.DataField;
import app.registry.Components;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.rfcore.signal.SignalSnapshot;

/**
 * The stored signal: the measuring service stores each snapshot of the (shadowed) phone, and the
 * stored rows export to a gzipped CSV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class MeasurementStorageJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test of the class.
        Stubs.up();
    }

    /**
     * The application's database, shared with the service, may already hold rows when a test
     * starts.
     */
    private final DatabaseManager database = Components.component.getDatabase();

    /** Starts the measuring service, as Android would, on a phone registered to 260-01. */
    public static ShadowTelephonyManager startService() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the service is created, since the phone state and location read by it
        // need them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setNetworkOperator("26001");
        telephony.setNetworkOperatorName("Plus");
        telephony.setNetworkCountryIso("pl");
        // Only create() runs, which is enough here for the service to begin storing snapshots.
        Robolectric.buildService(GsmService.class).create();
        // Lets work posted during creation run before the caller goes on.
        ReactHost.idle();
        return telephony;
    }

    /** The phone reports n new signal strengths. */
    public static void signalChanges(ShadowTelephonyManager telephony, int n) {
        for (int i = 0; i < n; i++) {
            // RSRP differs on each pass, -90 then -91 for n = 2, so every report is a new value.
            telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
                    .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                            CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90 - i).setRssi(-60).build()))
                    .build());
            // Idles after each change so it is handled and stored before the next arrives.
            ReactHost.idle();
        }
    }

    @Test
    public void storesEachSnapshotOfThePhone() {
        ShadowTelephonyManager telephony = startService();
        int before = database.countMeasurements();
        signalChanges(telephony, 2);
        // One stored row per reported change: two changes add two rows.
        assertEquals(before + 2, database.countMeasurements());
        SignalSnapshot latest = database.getLatestSignal();
        assertEquals("26001", latest.getNetwork().getNetworkOperator().getRaw());
        assertEquals("pl", latest.getNetwork().getNetworkCountry().getRaw());
    }

    @Test
    public void exportsTheStoredRowsAsGzippedCsv() throws Exception {
        signalChanges(startService(), 1);
        int stored = database.countMeasurements();
        // Exports with both arguments null; the result carries the file and the number of rows
        // written.
        MeasurementExporter.ExportResult result = Components.component.getMeasurementExporter().exportMeasurements(null, null);
        List<String[]> lines;
        try (CSVReader reader = new CSVReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(result.file))))) {
            lines = reader.readAll();
        }
        // The exported count equals all stored rows, not only this test's.
        assertEquals(stored, result.count);
        // One header line plus one line per row.
        assertEquals(stored + 1, lines.size());
        String[] header = lines.get(0);
        // The header lists the ordered fields in order, date first and netOperator at index 8.
        assertEquals(DataField.orderedFieldArray.length, header.length);
        assertEquals("date", header[0]);
        assertEquals("netOperator", header[8]);
        assertEquals("26001", lines.get(stored)[8]);
    }
}
