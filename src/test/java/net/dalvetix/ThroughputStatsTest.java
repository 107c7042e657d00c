/*
 * Checks that ThroughputStats.compute folds 100 ms byte buckets into per-second speeds. It checks
 * the fastest and slowest second, the share of seconds above 750,000 bytes/s, and the one sample
 * kept per second. A second case puts all the bytes in the first bucket of a second.
 */
package net.dalvetix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThroughputStatsTest {
    @Test
    public void groupsTheBucketsIntoSeconds() {
        // 100 ms buckets: a second at 2,000,000 bytes/s, then one at 500,000 bytes/s.
        long[] buckets = new long[25];
        // Buckets 0 to 9 give 10 × 200,000 = 2,000,000 bytes in the first second.
        Arrays.fill(buckets, 0, 10, 200_000);
        // Buckets 10 to 19 give 10 × 50,000 = 500,000 bytes in the second second; the five after
        // them do not make a further second in the results.
        Arrays.fill(buckets, 10, 25, 50_000);
        ThroughputStats stats = new ThroughputStats();
        stats.compute(new Date(0), 24, buckets);
        assertEquals(2_000_000, stats.getMaxSpeed());
        assertEquals(500_000, stats.getMinSpeed());
        // One of the two seconds is above 750,000 bytes/s, giving 50.
        assertEquals(50, stats.getPctAbove750k());
        assertEquals(2, stats.getRttSamples().size());
        // The second second's sample is keyed 1000, one second after the start time of 0.
        assertEquals(1000L, (long) stats.getRttSamples().get(1).first);

        // The second second starts at bucket 10, so its bytes count.
        long[] burst = new long[20];
        // The only bytes land in bucket 10; a maximum of 1,000,000 shows they are counted in the
        // second second, not dropped at the boundary.
        burst[10] = 1_000_000;
        ThroughputStats burstStats = new ThroughputStats();
        burstStats.compute(new Date(0), 19, burst);
        assertEquals(2, burstStats.getRttSamples().size());
        assertEquals(1_000_000, burstStats.getMaxSpeed());
    }
}
