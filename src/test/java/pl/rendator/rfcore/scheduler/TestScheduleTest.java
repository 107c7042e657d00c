/*
 * Checks that TestSchedule.Builder lifts an interval of 5,000 to 15,000 and a zero minimum
 * distance to 1, keeps a zero count as is, and leaves 60,000 unchanged.
 */
package pl.rendator.rfcore.scheduler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TestScheduleTest {
    @Test
    public void buildRaisesIntervalAndDistanceToTheirFloorsButNotTheCount() {
        TestSchedule low = new TestSchedule.Builder().setInterval(5_000).setMinDistance(0).setMaxCount(0).build();
        assertEquals(15_000, low.interval);
        assertEquals(1, low.minDistance);
        assertEquals(0, low.maxCount);
        assertEquals(60_000, new TestSchedule.Builder().setInterval(60_000).build().interval);
    }
}
