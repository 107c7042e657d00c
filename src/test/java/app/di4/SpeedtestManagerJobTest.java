/*
 * Runs the SDK speed-test manager end to end against local servers, after Stubs.up runs once.
 * Before each test readyPhone prepares a connected phone, starts measuring and records every
 * published status in statuses. located gives a GPS fix so the backend's targets are chosen. Tests
 * start runs and read statuses back: awaitDone waits for ALL_TESTS_DONE and returns the last
 * status's result, and startedStages lists the stages started. A test with several runs must clear
 * statuses between them, since awaitDone stops at the first ALL_TESTS_DONE it finds.
 */
package app.di4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bolts.Task;

import org.json.JSONObject;
import org.junit.Before;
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
import pl.rendator.rfcore.parse.Target;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.ISpeedtestManager.TestEvent;
import pl.rendator.sdk.v2.ISpeedtestManager.TestResult;
import pl.rendator.sdk.v2.ISpeedtestManager.TestStatus;

/**
 * The speed-test manager's jobs through the start, against the speed-test stand-in on targets the
 * Parse stand-in lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class SpeedtestManagerJobTest {
    /**
     * A copy-on-write list, so it can be streamed while statuses are still being appended.
     */
    private final List<TestStatus> statuses = new CopyOnWriteArrayList<>();
    private ISpeedtestManager manager;

    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    /** A connected phone with GsmService bound; the statuses observed as the app does. */
    @Before
    public void readyPhone() {
        ShadowedNetwork.createService();
        manager = SdkFactory.getInstance().getSpeedtestManagerV2();
        // Observed with an empty observer so shouldRun stays active and holds a value.
        manager.shouldRun().observeForever(reasons -> { });
        // Every status the manager publishes is kept, in order, for awaitDone and startedStages.
        manager.getCurrent().observeForever(statuses::add);
        ShadowedNetwork.set();
        // Measuring starts, then the main looper idles so the phone state is in place before a
        // test runs.
        SdkFactory.getInstance().getMeasurementManagerV2().start();
        ReactHost.idle();
    }

    /** A location fix, with which the best server is chosen from the backend's targets. */
    private static void located() {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.23);
        fix.setLongitude(21.01);
        fix.setAccuracy(10);
        // Stamped with the current time and 10 m accuracy.
        fix.setTime(System.currentTimeMillis());
        // The provider is enabled before the fix is simulated.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        ReactHost.idle();
    }

    @Test
    public void runsAFullTestOnTheBestServerAndScoresIt() {
        located();
        // With the fix in place the manager reports it can run.
        assertEquals(true, manager.canRun().getValue());
        // Observed so getResult holds the finished test's result, compared below.
        manager.getResult().observeForever(result -> { });
        ISpeedtestManager.ITest test = manager.run();
        assertEquals(TestType.COMPOSITE, test.getTestType());
        // A test while another runs is refused.
        assertNull(manager.run());
        // While a test runs, canRun turns false; up to 60 seconds are allowed for that.
        ReactHost.await(() -> manager.canRun().getValue() == false, 60_000);
        assertTrue(manager.shouldRun().getValue().contains(Reason.BUSY));

        TestResult result = awaitDone();
        // A composite test runs latency, download and upload in that order.
        assertEquals(List.of(TestType.LATENCY, TestType.DOWNLOAD, TestType.UPLOAD), startedStages());
        assertFalse(result.toString(), result.isError);
        // Round trips in ns, speeds in bytes/s, over loopback.
        assertTrue(result.ping > 0 && result.ping < 1e9);
        // 125_000 bytes/s is 1 Mbit/s, a floor for both directions over loopback.
        assertTrue(result.toString(), result.download > 125_000 && result.upload > 125_000);
        // Chosen from the backend's targets rather than the built-in default.
        assertTrue(result.targetName, result.targetName.startsWith("(LO)"));
        assertEquals(result.download, manager.getResult().getValue().download);
        ISpeedtestManager.TestQuality quality = manager.getQuality(result);
        // Each use's quality score must exceed 90 for this result.
        assertTrue(quality.www > 90 && quality.videoHd > 90 && quality.voip > 90 && quality.game > 90);
        // After the run, canRun turns true again and BUSY leaves the reasons.
        ReactHost.await(() -> manager.canRun().getValue(), 10_000);
        assertFalse(manager.shouldRun().getValue().contains(Reason.BUSY));
    }

    @Test
    public void runsALatencyADownloadAndAnUploadFromJson() throws Exception {
        located();
        // A PING test from JSON with count 5, run on its own; the returned test's id names the
        // backend record.
        ISpeedtestManager.ITest latency = manager.run(new JSONObject("{\"testType\":\"PING\",\"count\":5}"),
                null, false);
        TestResult result = awaitDone();
        assertTrue(result.ping > 0 && result.download == null && result.upload == null);
        // The JSON's count of pings, each answered, as the backend holds the test.
        JSONObject stored = ParseServerData.get("Latency", latency.getId());
        assertEquals(5, stored.getInt("sent"));
        assertEquals(5, stored.getInt("received"));

        // Cleared so awaitDone waits for this run's ALL_TESTS_DONE, not the one before.
        statuses.clear();
        manager.run(new JSONObject("{\"testType\":\"DOWNLOAD\"}"), null, false);
        result = awaitDone();
        // Only the download result is set for a download test.
        assertTrue(result.download > 125_000 && result.ping == null && result.upload == null);

        statuses.clear();
        manager.run(new JSONObject("{\"testType\":\"UPLOAD\"}"), null, false);
        result = awaitDone();
        assertTrue(result.toString(), result.upload > 125_000 && result.ping == null && result.download == null);
    }

    @Test
    public void stopsARunningTestAfterTheStageThatRuns() {
        located();
        manager.run();
        // Waits for the download stage to start, so the stop falls during it.
        ReactHost.await(() -> startedStages().contains(TestType.DOWNLOAD), 60_000);
        manager.stop();
        TestResult result = awaitDone();
        // Upload never starts once stopped during download.
        assertEquals(List.of(TestType.LATENCY, TestType.DOWNLOAD), startedStages());
        // The download keeps the partial speed measured before the stop.
        assertTrue(result.download > 0 && result.upload == null);
        ReactHost.await(() -> manager.canRun().getValue(), 10_000);
    }

    @Test
    public void reportsAServerThatDoesNotAnswer() {
        // Without a location fix the built-in target is used; here nothing listens on its port.
        Target.DEFAULT_TARGET = new Target();
        // Port 9 for latency, download and upload, on the local address.
        for (String key : new String[] {"latencyPort", "downloadPort", "uploadPort"}) {
            Target.DEFAULT_TARGET.put(key, 9);
        }
        Target.DEFAULT_TARGET.put("address", "127.0.0.1");
        Target.DEFAULT_TARGET.put("type", Target.TargetType.TILETON_TCP.getCode());
        Target.DEFAULT_TARGET.refreshFromObject();
        manager.run();
        TestResult result = awaitDone();
        // Every stage is flagged as failed, and the test as a whole.
        assertTrue(result.isError && result.pingError && result.downloadError && result.uploadError);
        // The reasons are exactly the overall failure and one per stage.
        assertEquals(EnumSet.of(Reason.TEST_FAILED, Reason.LATENCY_FAILED, Reason.DOWNLOAD_FAILED,
                Reason.UPLOAD_FAILED), result.errorReasons);
    }

    @Test
    public void runsAScriptAndSavesItsTagsAndAttachments() throws Exception {
        located();
        // Scripts belong to a user.
        String user = "script" + System.nanoTime();
        // The user is created straight in the backend, then logged in through the SDK's user
        // manager.
        ParseServerData.create("_User", new JSONObject().put("username", user).put("password", "secret-1"));
        done(SdkFactory.getInstance().getUserManager().logIn(user, "secret-1"));
        // One stage of a 3-ping latency test repeated 2 times, so two LATENCY stages run.
        JSONObject definition = new JSONObject("{\"stages\":[{\"test\":{\"testType\":\"PING\",\"count\":3},"
                + "\"repeat\":2}]}");
        // Saves the definition as a new script with the null first argument, and keeps its id.
        String id = done(manager.saveScript(null, definition)).getId();
        List<ISpeedtestManager.IScript> scripts = new CopyOnWriteArrayList<>();
        // Each emission replaces the list, so it always holds the latest scripts.
        manager.getScripts().observeForever(list -> {
            scripts.clear();
            scripts.addAll(list);
        });
        // Waits up to 30 seconds for the saved script to appear in the list.
        ReactHost.await(() -> scripts.stream().anyMatch(s -> s.getId().equals(id)), 30_000);
        ISpeedtestManager.IScript script = scripts.stream().filter(s -> s.getId().equals(id)).findFirst().get();

        ISpeedtestManager.ITest test = manager.run(script.getScript(), null, false);
        TestResult result = awaitDone();
        assertEquals(List.of(TestType.LATENCY, TestType.LATENCY), startedStages());
        assertFalse(result.isError);

        TestParams params = new TestParams.Builder().setTags("indoor").setProject("survey").createTestParams();
        // The tags land on the Composite record of the script run.
        done(manager.saveTags(test, params));
        assertEquals("indoor", ParseServerData.get("Composite", test.getId()).getString("tags"));
        File log = File.createTempFile("cells", ".gz");
        // Three bytes are enough content for the upload.
        Files.write(log.toPath(), new byte[] {1, 2, 3});
        ISpeedtestManager.IAttachment attachment =
                done(manager.saveAttachment("file://" + log.getPath(), "LOG", params));
        JSONObject stored = ParseServerData.get("Attachment", attachment.getId());
        assertEquals("LOG", stored.getString("type"));
        assertEquals("survey", stored.getString("project"));
        assertNotNull(attachment.getUrl());
        // This call takes a plain path and stores type L3_GZIP with "cells" as tags.
        attachment = done(manager.saveL3Attachment(log.getPath(), "cells", "survey"));
        stored = ParseServerData.get("Attachment", attachment.getId());
        assertEquals("L3_GZIP", stored.getString("type"));
        assertEquals("cells", stored.getString("tags"));
    }

    /** The task's result once it completes, the main looper idling meanwhile. */
    private static <T> T done(Task<T> task) {
        // Idles up to 30 seconds, then fails if the task ended with an error.
        ReactHost.await(task::isCompleted, 30_000);
        assertNull(task.getError());
        return task.getResult();
    }

    /** Waits for the end of the run started last and returns its result. */
    private TestResult awaitDone() {
        // Allows up to 120 seconds; the last recorded status is taken as the finished run's.
        ReactHost.await(() -> statuses.stream().anyMatch(s -> s.testEvent == TestEvent.ALL_TESTS_DONE), 120_000);
        return statuses.get(statuses.size() - 1).testResult;
    }

    private List<TestType> startedStages() {
        List<TestType> stages = new ArrayList<>();
        for (TestStatus status : statuses) {
            // The COMPOSITE wrapper's own start is skipped, so only stages are listed.
            if (status.testEvent == TestEvent.STARTED && status.test.getTestType() != TestType.COMPOSITE) {
                stages.add(status.test.getTestType());
            }
        }
        return stages;
    }
}
