/*
 * Drives an indoor survey end to end through the SDK's ISpeedtestManager. A signed-up user saves a
 * ping script, uploads a floor map file, then prepares and starts an indoor measurement on it,
 * adds pinpoints, and finishes and saves. Each result is read back. Every asynchronous step is
 * waited on through ReactHost.await, either via the await helper for bolts Tasks or the find
 * helper for LiveData lists. The final record is fetched from the server with ParseServerData.get.
 */
package app.measurement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import bolts.Task;

import com.parse.ParseUser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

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
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.ISpeedtestManager.IIndoorMeasurement;
import pl.rendator.sdk.v2.ISpeedtestManager.IMapImage;
import pl.rendator.sdk.v2.ISpeedtestManager.IScript;

/**
 * Scripts, map images and an indoor measurement through the SDK's speed-test manager, read back
 * through the backend's cloud functions (scripts, mapImage, indoors).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class IndoorJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void savesScriptAndMapThenRecordsAnIndoorWalk() throws Exception {
        // Scripts and indoor measurements belong to a user.
        ParseUser user = new ParseUser();
        // System.nanoTime makes the username unique, so signUp does not clash with accounts from
        // earlier runs.
        user.setUsername("indoor" + System.nanoTime() + "@example.test");
        user.setPassword("secret-1");
        user.signUp();
        ISpeedtestManager manager = SdkFactory.getInstance().getSpeedtestManagerV2();
        JSONObject ping = new JSONObject().put("testType", "PING").put("count", 3).put("stepTime", 100);
        IScript script = await(manager.saveScript(null, ping));
        IScript listed = find(manager.getScripts(), script.getId(), IScript::getId);
        // Joining testType and count into one string checks both fields of the listed script at
        // once, here PING and 3.
        assertEquals("PING 3", listed.getScript().getString("testType") + " " + listed.getScript().getInt("count"));

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "floor.png");
        // Any few bytes will do, since the test only compares them with what the map URL serves
        // back.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(png.toPath(), bytes);
        IMapImage image = await(manager.createMapImage("file://" + png.getPath(), 100, 80, "Floor 1"));
        IMapImage map = find(manager.getMapImages(), image.getId(), IMapImage::getId);
        assertEquals("Floor 1", map.getName());
        try (InputStream in = new URL(map.getUrl()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // A file name without a dot, in a folder whose name has one, is taken too.
        File plain = new File(png.getParent(), "floor");
        Files.write(plain.toPath(), bytes);
        assertEquals("Floor 2", await(manager.createMapImage("file://" + plain.getPath(), 100, 80, "Floor 2")).getName());

        TestParams params = new TestParams.Builder().setProject("Office").setLocation("Warsaw").setTags("floor1").createTestParams();
        // The last two arguments are the starting point, which later comes back as the first pin,
        // USER 10 10.
        IIndoorMeasurement indoor = manager.indoorPrepare(map, listed, params, 10, 10);
        // Adding a pinpoint before indoorStart is refused with INDOOR_NOT_STARTED.
        assertEquals(Reason.INDOOR_NOT_STARTED, reason(() -> manager.indoorAddPinpoint(20, 20)));
        manager.indoorStart(indoor);
        // The start saves the measurement; a walk to the next point takes longer than that.
        ReactHost.await(() -> indoor.getId() != null, 30_000);
        // An x of 101 lies past the width of 100 given to createMapImage and is refused, while 90,
        // 70 fits inside 100 by 80.
        assertEquals(Reason.WRONG_PINPOINT, reason(() -> manager.indoorAddPinpoint(101, 20)));
        manager.indoorAddPinpoint(90, 70);
        manager.indoorFinish();
        // The save goes out eventually; the measurement is read back once the server has it.
        IIndoorMeasurement done = await(manager.indoorSave());
        // A one-element array carries the fetched record out of the lambda, which can only capture
        // effectively final locals.
        JSONObject[] stored = new JSONObject[1];
        ReactHost.await(() -> {
            try {
                stored[0] = done.getId() == null ? null : ParseServerData.get("Indoor", done.getId());
            } catch (Exception e) {
                // A failed fetch counts as not yet stored, so polling goes on until the record has
                // isSaved true or 30 seconds pass.
                return false;
            }
            return stored[0] != null && stored[0].optBoolean("isSaved");
        }, 30_000);

        IIndoorMeasurement saved = find(manager.indoorHistory(), done.getId(), IIndoorMeasurement::getId);
        assertEquals("Office", saved.getProject());
        assertEquals(map.getId(), saved.getMapImage().getId());
        assertEquals(user.getObjectId(), stored[0].getJSONObject("user").getString("objectId"));
        JSONArray pins = stored[0].getJSONArray("pins");
        assertEquals("USER 10 10", pin(pins.getJSONObject(0)));
        // The pins array starts with the prepared point and ends with the last added one.
        assertEquals("USER 90 70", pin(pins.getJSONObject(pins.length() - 1)));
        // Ends the session opened by signUp.
        ParseUser.logOut();
    }

    private static String pin(JSONObject pin) {
        return pin.optString("type") + " " + pin.optInt("x") + " " + pin.optInt("y");
    }

    /**
     * Waits up to 30 seconds for the task to complete, then rethrows its error if it faulted or
     * returns its result.
     */
    private static <T> T await(Task<T> task) throws Exception {
        ReactHost.await(task::isCompleted, 30_000);
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    /** Waits until the list holds the item with this id. */
    private static <T> T find(LiveData<List<T>> list, String id, java.util.function.Function<T, String> idOf) {
        // An empty forever observer keeps the LiveData active while getValue is polled.
        list.observeForever(value -> { });
        Object[] found = new Object[1];
        ReactHost.await(() -> {
            // A null value counts as an empty list; if several items share the id, the last one
            // wins.
            for (T item : list.getValue() == null ? List.<T>of() : list.getValue()) {
                if (id.equals(idOf.apply(item))) {
                    found[0] = item;
                }
            }
            return found[0] != null;
        }, 30_000);
        @SuppressWarnings("unchecked") T item = (T) found[0];
        return item;
    }

    /**
     * Returns the reason of the ReasonedException the call throws. Other exceptions pass through,
     * and a call that returns normally fails the test.
     */
    private static Reason reason(Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (ReasonedException e) {
            return e.reason;
        }
        throw new AssertionError("no error");
    }
}
