/*
 * Reads the backend's targets through TargetFetcher for operator 00101 and checks the local
 * target's address and ports. It then refreshes the speed-test server list through a suspend call,
 * and looks up the Target record that call stores. Stubs.up runs once before the test.
 */
package app.di2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ParseServerData;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.parse.Target;

/**
 * The backend's target list as the target selection reads it (targetsMulti), and the speed-test
 * server list it hands to the backend (parseOoklaServers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class TargetCloudTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void readsTheTargetsAndStoresTheServerList() throws Exception {
        // No target names this operator, so every target is preferred.
        TieredTargets tiers = TargetFetcher.INSTANCE.fetchTargets(null, null, null, "00101");
        // get() fails the test if no preferred target carries this exact name.
        Target local = tiers.getPreferred().stream().filter(t -> t.getName().equals("(LO) Local text")).findFirst().get();
        assertEquals("127.0.0.1 8080 8080 8080", local.getAddress() + " " + local.getLatencyPort() + " "
                + local.getDownloadPort() + " " + local.getUploadPort());
        // With every target preferred, the other tier has to be empty.
        assertTrue(tiers.getOther().isEmpty());

        // Taken before the refresh so the stored record's updatedAt can show this run wrote it;
        // the 1000 ms margin allows for clock rounding between the two sides.
        long before = System.currentTimeMillis();
        // refreshServerList is a suspend function, so Java calls it inside runBlocking and passes
        // the lambda's continuation.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new SpeedtestServerFetcher().refreshServerList(continuation));
        // Takes the first Target whose ooklaId is "1", the server the refresh should have stored.
        JSONObject stored = ParseServerData.find("Target", new JSONObject().put("ooklaId", "1")).getJSONObject(0);
        assertEquals("(LO) Local Stand-in 127.0.0.1 8080 1", stored.getString("name") + " "
                + stored.getString("address") + " " + stored.getInt("latencyPort") + " " + stored.getInt("type"));
        assertTrue(java.time.Instant.parse(stored.getString("updatedAt")).toEpochMilli() >= before - 1000);
    }
}
