package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.lifecycle.LiveData;

import com.parse.ParseUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v2.ISpeedtestManager;

/**
 * The test history through BridgeModule (the user's Composite records) and through the SDK's
 * history cloud call, on a full test written to the backend as a finished test stores it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class HistoryJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void sendsTheUsersTestsUntilUnsubscribed() throws Exception {
        ReactHost host = new ReactHost();
        host.call(host.module::initializeSdk);
        String email = "history" + System.nanoTime() + "@example.test";
        host.call(p -> host.module.register(email, "secret-1", p));
        String compositeId = writeFullTest(ParseUser.getCurrentUser().getObjectId());

        host.module.subscribeToHistoryUpdates();
        String expected = "HISTORY_UPDATED [{\"id\":\"" + compositeId + "\",\"date\":1700000000000,\"isSuccess\":true,"
                + "\"ping\":23,\"downloadSpeed\":20000,\"uploadSpeed\":-1,\"connectionType\":\"Wifi\","
                + "\"ip\":\"127.0.0.1\",\"operator\":\"Local operator\",\"testServer\":\"(LO) Local TCP\","
                + "\"latitude\":52.25,\"longitude\":21";
        ReactHost.await(() -> host.events.stream().anyMatch(e -> e.startsWith(expected)), 20_000);

        LiveData<List<ISpeedtestManager.TestInfo>> history = SdkFactory.getInstance().getSpeedtestManagerV2().getHistory();
        ReactHost.await(() -> history.getValue() != null, 20_000);
        assertEquals(1, history.getValue().size());
        assertEquals(compositeId, history.getValue().get(0).id);

        // Logging out empties the history, but no longer reaches an unsubscribed screen.
        host.module.unsubscribeFromHistoryUpdates();
        ReactHost.idle();
        host.call(host.module::logOut);
        ReactHost.await(() -> host.events.get(host.events.size() - 1).equals("LOGGED_OUT null"), 10_000);
        assertFalse(host.events.contains("HISTORY_UPDATED []"));
    }

    /** A composite of a latency, a download and a failed upload, with its tests pointing at it. */
    private static String writeFullTest(String userId) throws Exception {
        JSONObject user = ParseServerData.pointer("_User", userId);
        String compositeId = ParseServerData.create("Composite", new JSONObject().put("user", user)
                .put("startTime", ParseServerData.date(1_700_000_000_000L)).put("success", true)
                .put("serverName", "(LO) Local TCP").put("startConType", 1).put("startNetType", 13)
                .put("startIp", "127.0.0.1").put("startNetOperatorName", "Local operator")
                .put("startPosLatitude", 52.25).put("startPosLongitude", 21.0));
        JSONObject composite = ParseServerData.pointer("Composite", compositeId);
        JSONArray tests = new JSONArray();
        tests.put(ParseServerData.pointer("Latency", ParseServerData.create("Latency", new JSONObject()
                .put("user", user).put("compositeId", composite).put("success", true).put("rttAvg", 23_400_000.0))));
        tests.put(ParseServerData.pointer("Download", ParseServerData.create("Download", new JSONObject()
                .put("user", user).put("compositeId", composite).put("success", true).put("speed", 20_000))));
        tests.put(ParseServerData.pointer("Upload", ParseServerData.create("Upload", new JSONObject()
                .put("user", user).put("compositeId", composite).put("success", false))));
        ParseServerData.update("Composite", compositeId, new JSONObject().put("tests", tests));
        return compositeId;
    }
}
