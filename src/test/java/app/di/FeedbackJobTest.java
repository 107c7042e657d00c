/*
 * Follows a feedback request from end to end. It waits for the running SDK to get a live id, adds
 * a Command row for that id, sends the live refresh broadcast, and polls the server for a Feedback
 * row that names the command. Stubs.up runs once for the class to bring up the servers the SDK
 * talks to.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

/**
 * Feedback as the backend asks for it: a FEEDBACK command for this installation's live id comes
 * with the live status reply (iamAlive), and FeedbackSender stores the device's telephony report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class FeedbackJobTest {
    /**
     * Test code that the Command row carries to ask this installation for feedback.
     */
    private static final int FEEDBACK = 13;

    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void sendsFeedbackWhenTheBackendAsks() throws Exception {
        // The live id is null until the first live update returns, so this waits up to 30 seconds
        // for it.
        ReactHost.await(() -> SdkFactory.getInstance().getLiveId() != null, 30_000);
        String liveId = SdkFactory.getInstance().getLiveId();
        assertTrue(ParseServerData.get("Live", liveId).has("lastSeen"));

        String commandId = ParseServerData.create("Command", new JSONObject().put("liveId", liveId).put("test", FEEDBACK));
        // The refresh broadcast makes the live update run again, so its reply can carry the new
        // command.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("pl.rendator.rfcore.live.REFRESH"));
        // The report's text is "live" plus the command id, which ties the report to this command.
        JSONObject text = new JSONObject().put("text", "live " + commandId);
        // A one-element array lets the polling lambda hand out its last result.
        JSONArray[] feedback = new JSONArray[1];
        ReactHost.await(() -> {
            try {
                feedback[0] = ParseServerData.find("Feedback", text);
            } catch (Exception e) {
                // A failed query ends the test instead of being retried.
                throw new AssertionError(e);
            }
            return feedback[0].length() > 0;
        }, 30_000);
        JSONObject stored = feedback[0].getJSONObject(0);
        assertEquals("Device", stored.getJSONObject("device").getString("className"));
        assertTrue(stored.has("preparedAt"));
        assertTrue(stored.getString("telephonyManager").startsWith("TelephonyManager"));
    }
}
