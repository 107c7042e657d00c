package pl.rendator.rfcore.parse.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.di4.ParseTestItem;
import app.registry.Components;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.MainActivity;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v2.ISpeedtestManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class StreamingJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    /**
     * A YouTube and a VK test from a script: each reads its page (the remote config's address on
     * the test server), and the one stream of the requested qualities that the page names plays
     * through StreamTester to the end of the 20 s window.
     */
    @Test
    public void playsTheStreamOfEachVideoPage() throws Exception {
        // Android creates GsmService and binds it; the activity hosts the player's view, as
        // BridgeModule.initializeSdk binds it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GsmService.class),
                Robolectric.buildService(GsmService.class).create().get().onBind(null));
        SdkFactory sdk = SdkFactory.getInstance();
        sdk.getMeasurementManagerV2().start();
        sdk.getMeasurementManagerV2().bindService(Robolectric.buildActivity(MainActivity.class).setup().get());
        ReactHost.await(() -> Components.component.getConfigManager().getState().isInitialized(), 30_000);

        ISpeedtestManager manager = sdk.getSpeedtestManagerV2();
        // The YouTube page has no 1080p stream, so only its 360p one plays.
        JSONObject script = new JSONObject("{stages: [{test: {testType: YOUTUBE, quality: ['1080p', '360p']}},"
                + " {test: {testType: VKONTAKTE, quality: ['360p']}}]}");
        ISpeedtestManager.ITest run = manager.run(script, null, false);
        assertNull("a second test while one runs", manager.run(script, null, false));

        // Android's clock runs by itself, Robolectric's only when the main looper is idled for a
        // time: it is kept up with the wall clock, as the player's work is timed by it.
        Composite composite = (Composite) ((ParseTestItem) run).parseTest;
        long start = System.currentTimeMillis();
        long clockStart = SystemClock.uptimeMillis();
        ReactHost.await(() -> {
            long lag = System.currentTimeMillis() - start - (SystemClock.uptimeMillis() - clockStart);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(lag, 0)));
            return composite.getState() == RunStatus.FINISHED;
        }, 120_000);

        List<BaseParseTest<?>> pages = (List) composite.getCreatedTests();
        assertEquals(2, pages.size());
        for (BaseParseTest<?> page : pages) {
            List<Streaming> streams = ((BaseVideoTest<?>) page).getCreatedTests();
            assertEquals(page.getClassName(), 1, streams.size());
            Streaming stream = streams.get(0);
            assertTrue(stream.getSuccess());
            assertEquals(VideoQuality.P360, stream.getQuality());
            // Preparing counts as stall time. Robolectric's AudioTrack takes whatever is written as
            // played, so the 20 s window may pass in far less wall time than on a device.
            assertTrue(stream.getBufferingTime() > 0);
            assertTrue(stream.getPlayTime() > 0);
            assertEquals(0, stream.getInterruptions());
            // The uid's byte counter reads -1 under Robolectric, so no bytes and no speed.
            assertEquals(0, stream.getPlayBytes());
            assertEquals(0, stream.getSpeed());
        }
        assertTrue(composite.getSuccess());
    }
}
