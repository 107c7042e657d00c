/*
 * Exercises the SDK measurement manager through SdkFactory, on a phone set through Robolectric's
 * shadows, after Stubs.up runs once. The first test waits for the manager's LiveData outputs and
 * checks the last measurement and the cell list. The second follows GsmService through start,
 * operator changes, stop and restart. The third registers a user and uploads a cell file, then
 * reads the backend's CellFile records. ReactHost.idle and await run the main looper so posted
 * work and LiveData updates happen.
 */
package app.di4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;

import app.registry.Components;

import bolts.Task;

import com.parse.ParseUser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ParseServerData;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.ShadowedNetwork;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.sdk.ConnectionType;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.NetworkType;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v2.CellFile;
import pl.rendator.sdk.v2.CellFileStatus;
import pl.rendator.sdk.v2.IMeasurementManager;

/** The measurement manager's jobs through the start, on a phone set through Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class MeasurementManagerJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void measuresTheNetworkAndListsItsCells() throws Exception {
        ShadowedNetwork.set();
        ShadowedNetwork.startMeasuring();
        IMeasurementManager manager = SdkFactory.getInstance().getMeasurementManagerV2();
        LiveData<Measurement> measurement = manager.getMeasurement();
        LiveData<JSONArray> cells = manager.getCells();
        LiveData<JSONObject> registered = manager.getRegisteredCell();
        LiveData<Boolean> connected = manager.isConnected();
        // LiveData only updates while it has an active observer, so each gets an empty one that
        // stays for the test.
        for (LiveData<?> data : Arrays.asList(measurement, cells, registered, connected)) {
            data.observeForever(value -> { });
        }
        ShadowedNetwork.reportWhenCellsAreIn(cell -> true, ShadowedNetwork::set);
        // Waits up to 10 seconds for a measurement with a cell id and for the other three outputs
        // to hold values.
        ReactHost.await(() -> measurement.getValue() != null && measurement.getValue().cid != null
                && cells.getValue() != null && registered.getValue() != null && connected.getValue() != null, 10_000);

        Measurement last = Components.component.getMeasurementManager().getLastMeasurement();
        assertEquals("Plus", last.operator);
        assertEquals("26001", last.operatorCode);
        assertEquals(NetworkType.LTE, last.networkType);
        // Strength comes as text with its unit.
        assertEquals("-95 dBm", last.strength);
        assertEquals(ConnectionType.WIFI, last.connectionType);
        // The SSID keeps the quotes Android puts around it.
        assertEquals("\"Home\"", last.wifiSsid);
        assertEquals(Integer.valueOf(4321), last.lac);
        // 0x123456 is 1193046 in decimal, the cid the cell file in the third test also uses.
        assertEquals(Long.valueOf(0x123456), last.cid);
        assertEquals(last.cid, measurement.getValue().cid);
        assertEquals("26001", measurement.getValue().operatorCode);

        // Two cells, LTE first and GSM second; only the LTE one carries the registered flag.
        assertEquals(2, cells.getValue().length());
        JSONObject lte = cells.getValue().getJSONObject(0);
        JSONObject gsm = cells.getValue().getJSONObject(1);
        assertEquals(0x123456, lte.getInt("ci"));
        assertTrue(lte.getBoolean("registered"));
        assertEquals(-95, lte.getInt("dbm"));
        assertEquals(2000, gsm.getInt("cid"));
        assertEquals(1000, gsm.getInt("lac"));
        assertFalse(gsm.has("registered"));
        // The registered cell is the same JSON as the LTE entry of the list.
        assertEquals(lte.toString(), registered.getValue().toString());
        assertEquals(true, connected.getValue());
    }

    @Test
    public void serviceFollowsThePhoneFromStartToStop() {
        ShadowedNetwork.set();
        GsmService service = ShadowedNetwork.startMeasuring();
        IMeasurementManager manager = SdkFactory.getInstance().getMeasurementManagerV2();
        Application app = RuntimeEnvironment.getApplication();
        // startMeasuring started the service once; the list is cleared so the next start can be
        // checked alone.
        assertEquals(GsmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        // A start while the service runs starts nothing more.
        manager.start();
        assertNull(shadowOf(app).getNextStartedService());
        assertSame(service, Components.component.getGsmServiceManager().getService());
        manager.bindService(null);

        // While the service runs, an operator change updates the last measurement.
        switchOperator("26003", "Orange");
        assertEquals("26003", Components.component.getMeasurementManager().getLastMeasurement().operatorCode);
        manager.stop();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the stop, the change is not measured, so the operator code stays 26003.
        switchOperator("26002", "Play");
        assertEquals("26003", Components.component.getMeasurementManager().getLastMeasurement().operatorCode);

        // A start after the stop starts the service again.
        shadowOf(app).clearStartedServices();
        manager.start();
        assertEquals(GsmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Sets code and name, then a new ServiceState, and idles so the change is handled before the
     * caller reads it.
     */
    private static void switchOperator(String code, String name) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator(code);
        shadowOf(tm).setNetworkOperatorName(name);
        shadowOf(tm).setServiceState(new ServiceState());
        ReactHost.idle();
    }

    @Test
    public void uploadsACellFileAndFindsTheLatest() throws Exception {
        ReactHost host = new ReactHost();
        // host.call runs a module method with a promise, here to start the SDK before the manager
        // is fetched.
        host.call(host.module::initializeSdk);
        IMeasurementManager manager = SdkFactory.getInstance().getMeasurementManagerV2();
        // Without a user, asking for the last cell file fails with this message.
        assertEquals("Not logged in", done(manager.getLastCellFile()).getError().getMessage());
        // nanoTime makes each run's email new, so registration does not meet an existing account.
        host.call(p -> host.module.register("cells" + System.nanoTime() + "@example.test", "secret-1", p));
        File file = File.createTempFile("cells", ".csv");
        // Semicolon-separated, with one row for cell 1193046 (0x123456) in 260-01.
        Files.writeString(file.toPath(), "mcc;mnc;lac;cid\n260;01;4321;1193046\n");

        assertFalse(done(manager.uploadCellFile("file://" + file.getPath())).isFaulted());
        // A pointer to the current user, used to find only this user's CellFile records.
        JSONObject user = ParseServerData.pointer("_User", ParseUser.getCurrentUser().getObjectId());
        JSONObject saved = ParseServerData.find("CellFile", new JSONObject().put("user", user)).getJSONObject(0);
        // The stored file's name ends in cellFile.csv whatever the temp file was called.
        assertTrue(saved.getJSONObject("file").getString("name").endsWith("cellFile.csv"));
        CellFile last = done(manager.getLastCellFile()).getResult();
        assertEquals(saved.getString("objectId"), last.getId());
        // Not processed yet: no status reads as an error.
        assertEquals(CellFileStatus.ERROR, last.getStatus());

        // A newer record with status READY, written straight to the backend, becomes the last cell
        // file.
        String processed = ParseServerData.create("CellFile", new JSONObject().put("user", user).put("status", "READY"));
        last = done(manager.getLastCellFile()).getResult();
        assertEquals(processed, last.getId());
        assertEquals(CellFileStatus.READY, last.getStatus());
        // Logs out so later tests start without this user.
        host.call(host.module::logOut);
    }

    /**
     * Blocks until the task ends without idling the main looper, and returns it for error or
     * result checks.
     */
    private static <T> Task<T> done(Task<T> task) throws InterruptedException {
        task.waitForCompletion();
        return task;
    }
}
