/*
 * Follows the live channel from application start. The test waits for a live id and its first
 * stored status, then creates a Command object for that id on the server. It broadcasts a refresh
 * so that the next update fetches and applies the command. It then waits for the resulting ping
 * test and for the command to be marked done. The test observes the app through the test manager's
 * progress events, the SDK's live id, and records read with ParseServerData.get.
 */
package live2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.registry.Components;
import app.task.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.sdk.SdkFactory;

/** Live status and remote commands from the start, through the Parse stand-in's cloud code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class LiveControllerJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void reportsItsStatusAndRunsATestCommand() throws Exception {
        // The start sends the first live status.
        ReactHost.await(() -> SdkFactory.getInstance().getLiveId() != null
                && stored("Live", SdkFactory.getInstance().getLiveId()).has("status"), 30_000);
        String liveId = SdkFactory.getInstance().getLiveId();
        JSONObject status = stored("Live", liveId).getJSONObject("status");
        assertEquals(5, status.getInt("version"));
        assertEquals(60, status.getInt("interval"));
        assertEquals(1, status.getInt("testState"));

        // A command for this installation is handed out at the next update and applied.
        List<Pair<Task.Event, BaseParseTest<?>>> events = new CopyOnWriteArrayList<>();
        Components.component.getTestManager().getProgressEvents().observeForever(events::add);
        String command = ParseServerData.create("Command", new JSONObject().put("liveId", liveId)
                .put("test", TestType.PING.toInt()).put("testParams", new JSONObject().put("tags", "live")));
        refresh();
        // After its warm-up, the command's test.
        ReactHost.await(() -> events.stream()
                .anyMatch(event -> event.first == Task.Event.DONE && event.second instanceof Latency), 60_000);
        // The test under check is the one in the last recorded event.
        BaseParseTest<?> test = events.get(events.size() - 1).second;
        // Its originator must be LIVE, and its stored Latency row must carry the tags from
        // testParams.
        assertEquals(TestOriginator.LIVE, test.getOriginator());
        assertEquals("live", stored("Latency", test.getObjectId()).getString("tags"));

        // The update after it reports the command as done.
        refresh();
        ReactHost.await(() -> stored("Command", command).optBoolean("done"), 30_000);
    }

    private static JSONObject stored(String className, String objectId) {
        // Any fetch failure is rethrown as an AssertionError, so callers need no checked exception
        // handling.
        try {
            return ParseServerData.get(className, objectId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What a scheduler start or stop broadcasts: an immediate live update. */
    private static void refresh() {
        // Sends the refresh action as a local broadcast within the application.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("pl.rendator.rfcore.live.REFRESH"));
    }
}
