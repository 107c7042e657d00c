/*
 * Checks latency statistics two ways. First, computeStats runs on a hand-built list of samples,
 * keeping the fastest nine tenths and leaving out the unanswered ping. Second, a full UDP ping run
 * goes against the local servers that Stubs.up starts, and its counts and average are checked.
 */
package net.dalvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import app.speedtest.UdpPingTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.rendator.rfbenchmarkstd.Stubs;

@RunWith(RobolectricTestRunner.class)
public class LatencyStatsTest {
    @Test
    public void keepsTheRoundTripsInsideThePercentile() {
        LatencyStats stats = new UdpPingTest();
        List<Pair<Long, Long>> samples = new ArrayList<>();
        // 1 ms to 10 ms, and an unanswered ping (0), which does not count.
        for (long ms = 10; ms >= 0; ms--) {
            // Each sample pairs 1000 with a round trip in nanoseconds; the loop gives eleven
            // samples, from 10 ms down to 0.
            samples.add(new Pair<>(1000L, ms * 1_000_000L));
        }
        // Ten of the eleven samples were answered; the zero one is not counted.
        stats.received = 10;
        stats.computeStats(samples);
        // The fastest 90 %: 1 ms to 9 ms.
        assertTrue(stats.getSuccess());
        assertEquals(1_000_000L, stats.getRttMin());
        assertEquals(9_000_000L, stats.getRttMax());
        // The kept round trips are 1 to 9 ms, so the mean is 45 / 9 = 5 ms, checked to within 1
        // ns.
        assertEquals(5_000_000.0, stats.getRttAvg(), 1);
        // All nine kept round trips are under 30 ms, so the share is 100.
        assertEquals(100, stats.getThreshold30ms());
    }

    @Test
    public void countsTheEchoedUdpPingsWithoutTheWarmUpOnes() throws Exception {
        Stubs.up();
        UdpPingTest test = new UdpPingTest();
        test.setHost("127.0.0.1");
        test.setPort(8888);
        test.setSent(5);
        test.setThreshold(100_000);
        // Received is preset to a value no five-ping run gives; after execute it equals the five
        // sent, so the run's own count replaces it and the warm-up pings are not in it.
        test.setReceived(3_000_000);
        test.setRttMin(60_000_000L);
        test.execute();
        assertTrue(test.getSuccess());
        assertEquals(5, test.getSent());
        assertEquals(5, test.getReceived());
        assertTrue(test.getRttAvg() > 0);
    }
}
