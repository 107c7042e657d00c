/*
 * Runs two full speed tests through BridgeModule, one logged out and one after registering, and
 * reads each uploaded Composite record straight from the server with ParseServerData. It then
 * subscribes to history updates and checks that only the user's own test is sent, with ping and
 * speeds matching the stored Latency, Download and Upload records, and that the SDK's history
 * LiveData holds it. Finally it unsubscribes twice and checks that logging out sends no empty
 * history. runTest finds each new record by a query on createdAt and owner.
 */
package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.parse.ParseInstallation;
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
 * history cloud call, of full tests the app runs and uploads, logged out and then logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class HistoryJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void sendsTheLoggedInUsersTestsUntilUnsubscribed() throws Exception {
        // The service is made bindable before initializeSdk, so the SDK's bind reaches it.
        ShadowedNetwork.createService();
        ReactHost host = new ReactHost();
        host.call(host.module::initializeSdk);
        // The phone and the GPS fix are set after initialization; the fix lets a speed test start.
        ShadowedNetwork.set();
        ShadowedNetwork.locate();

        // A test run while logged out belongs to the installation alone.
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        // A logged-out test's record carries the installation id and has no user field.
        JSONObject loggedOut = runTest(host, new JSONObject().put("installationId", installationId)
                .put("user", new JSONObject().put("$exists", false)));
        String email = "history" + System.nanoTime() + "@example.test";
        host.call(p -> host.module.register(email, "secret-1", p));
        // The registered user's record points at the current user through a Parse Pointer.
        JSONObject own = runTest(host, new JSONObject()
                .put("user", ParseServerData.pointer("_User", ParseUser.getCurrentUser().getObjectId())));
        // Registering afterwards does not attach the earlier logged-out record to the user.
        assertFalse(ParseServerData.get("Composite", loggedOut.getString("objectId")).has("user"));

        // Clears older events so only those after the subscription are searched.
        host.events.clear();
        host.module.subscribeToHistoryUpdates();
        // Matching "[{" waits for a non-empty history and skips any "HISTORY_UPDATED []".
        ReactHost.await(() -> host.events.stream().anyMatch(e -> e.startsWith("HISTORY_UPDATED [{")), 20_000);
        String event = host.events.stream().filter(e -> e.startsWith("HISTORY_UPDATED [{")).findFirst().get();
        JSONArray results = new JSONArray(event.substring("HISTORY_UPDATED ".length()));
        // Only the user's own test is listed; the logged-out one is not.
        assertEquals(1, results.length());
        JSONObject result = results.getJSONObject(0);
        assertEquals(own.getString("objectId"), result.getString("id"));
        assertTrue(result.getBoolean("isSuccess"));
        // Ping is the stored average round trip in nanoseconds rounded to milliseconds; 12,400,000
        // ns gives 12.
        assertEquals(Math.round(measured(own, "Latency").getDouble("rttAvg") / 1_000_000), result.getInt("ping"));
        assertEquals(measured(own, "Download").getInt("speed"), result.getInt("downloadSpeed"));
        assertEquals(measured(own, "Upload").getInt("speed"), result.getInt("uploadSpeed"));
        assertTrue(result.getInt("ping") >= 0 && result.getInt("downloadSpeed") > 0 && result.getInt("uploadSpeed") > 0);

        LiveData<List<ISpeedtestManager.TestInfo>> history = SdkFactory.getInstance().getSpeedtestManagerV2().getHistory();
        // The SDK's history can arrive later than the event, so the test waits until it holds the
        // same id.
        ReactHost.await(() -> history.getValue() != null
                && history.getValue().stream().anyMatch(test -> test.id.equals(result.optString("id"))), 20_000);

        // Logging out empties the history, but no longer reaches an unsubscribed screen. A second
        // unsubscribe, sent before the first one has run, is harmless.
        host.module.unsubscribeFromHistoryUpdates();
        host.module.unsubscribeFromHistoryUpdates();
        // Runs both queued unsubscribes before the log-out, so the log-out meets an unsubscribed
        // screen.
        ReactHost.idle();
        host.events.clear();
        host.call(host.module::logOut);
        ReactHost.await(() -> host.events.get(host.events.size() - 1).equals("LOGGED_OUT null"), 10_000);
        // No empty history event is sent after unsubscribing.
        assertFalse(host.events.contains("HISTORY_UPDATED []"));
    }

    /** Runs a full test and returns its composite as uploaded, the new one the query finds, with its tests. */
    private static JSONObject runTest(ReactHost host, JSONObject where) throws Exception {
        where.put("createdAt", new JSONObject().put("$gt", ParseServerData.date(System.currentTimeMillis())));
        // Clears events so a TEST_FINISHED from an earlier run cannot end the wait.
        host.events.clear();
        host.module.startPerformanceTest();
        // A full test gets up to two minutes to finish.
        ReactHost.await(() -> host.events.stream().anyMatch(e -> e.startsWith("TEST_FINISHED ")), 120_000);
        // A one-element array lets the polling lambda hand back the record it found.
        JSONObject[] uploaded = new JSONObject[1];
        ReactHost.await(() -> {
            try {
                JSONArray found = ParseServerData.find("Composite", where);
                // Anything but exactly one match counts as not yet there, and polling goes on.
                uploaded[0] = found.length() == 1 ? found.getJSONObject(0) : null;
                // The record can appear before its tests are attached, so the wait also needs all
                // three tests.
                return uploaded[0] != null && uploaded[0].optJSONArray("tests") != null
                        && uploaded[0].getJSONArray("tests").length() == 3;
            } catch (Exception e) {
                // A failed query fails the test at once instead of being polled again.
                throw new AssertionError(e);
            }
        }, 60_000);
        return uploaded[0];
    }

    /** The composite's test of the class, as stored. */
    private static JSONObject measured(JSONObject composite, String className) throws Exception {
        // Tests are held as references with a className and objectId; the one whose class matches
        // is fetched in full from that class.
        JSONArray tests = composite.getJSONArray("tests");
        for (int i = 0; i < tests.length(); i++) {
            if (tests.getJSONObject(i).getString("className").equals(className)) {
                return ParseServerData.get(className, tests.getJSONObject(i).getString("objectId"));
            }
        }
        // A composite without a test of that class fails the test.
        throw new AssertionError("No " + className + " in " + composite);
    }
}
