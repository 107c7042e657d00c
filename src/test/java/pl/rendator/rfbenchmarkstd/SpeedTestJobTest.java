package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v2.ISpeedtestManager;

/** The speed test through BridgeModule, as the React Native screen drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class SpeedTestJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void runsAFullTestWithItsEventsAndSummarisesIt() {
        ShadowedNetwork.createService();
        ReactHost host = new ReactHost();
        host.call(host.module::initializeSdk);
        ReactHost.idle();
        // Until Android reports a connection, the test cannot start.
        assertEquals("{\"canStart\":false,\"reason\":\"NO_NETWORK_CONNECTION\"}",
                str(host.call(host.module::canStart)));
        ShadowedNetwork.set();
        ShadowedNetwork.locate();
        assertEquals("{\"canStart\":true}", str(host.call(host.module::canStart)));
        assertEquals("{}", str(host.call(host.module::getLatestTestSummary)));
        // The screen shows the network, and with it follows whether a test may start.
        host.module.startNetworkInformationBroadcast();

        host.module.startPerformanceTest();
        ReactHost.await(() -> stages(host).contains("TEST_FINISHED"), 120_000);
        assertEquals(List.of("TEST_STARTED", "PING_STARTED", "PING_FINISHED", "DOWNLOAD_STARTED", "DOWNLOAD_FINISHED",
                "UPLOAD_STARTED", "UPLOAD_FINISHED", "TEST_FINISHED"), stages(host));
        // Progress comes between a stage's start and end.
        assertTrue(host.events.stream().anyMatch(event -> event.startsWith("RESULT_UPDATED ")));
        assertEquals("{\"www\":\"VERY_GOOD\",\"videoSd\":\"VERY_GOOD\",\"videoHd\":\"VERY_GOOD\","
                + "\"videoHdCall\":\"VERY_GOOD\",\"voip\":\"VERY_GOOD\",\"realtimeGame\":\"VERY_GOOD\","
                + "\"otherGame\":\"VERY_GOOD\"}", str(host.call(host.module::getLatestTestSummary)));

        // A start while a test runs is announced, held, and run once the running test is over.
        host.events.clear();
        host.module.startPerformanceTest();
        ReactHost.await(() -> stages(host).contains("PING_STARTED"), 60_000);
        host.module.startPerformanceTest();
        host.module.cancelPerformanceTest();
        ReactHost.await(() -> stages(host).size() == 5, 60_000);
        assertEquals(List.of("TEST_STARTED", "PING_STARTED", "TEST_STARTED", "TEST_CANCELLED", "PING_STARTED"),
                stages(host));
        // Cancelling stops the test itself: nothing runs after the stage under way.
        ISpeedtestManager manager = SdkFactory.getInstance().getSpeedtestManagerV2();
        List<ISpeedtestManager.TestStatus> statuses = new CopyOnWriteArrayList<>();
        manager.getCurrent().observeForever(statuses::add);
        host.module.cancelPerformanceTest();
        ReactHost.await(() -> !manager.isRunning(), 30_000);
        assertFalse(statuses.stream().anyMatch(status -> status.test != null
                && status.test.getTestType() != TestType.LATENCY && status.test.getTestType() != TestType.COMPOSITE));
    }

    private static String str(Object value) {
        return String.valueOf(value);
    }

    /** The names of the speed test's events, without its progress. */
    private static List<String> stages(ReactHost host) {
        List<String> names = new ArrayList<>();
        for (String event : host.events) {
            String name = event.substring(0, event.indexOf(' '));
            if (name.matches("(TEST|PING|DOWNLOAD|UPLOAD)_.*")) {
                names.add(name);
            }
        }
        return names;
    }
}
