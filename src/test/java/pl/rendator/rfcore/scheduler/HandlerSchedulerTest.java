/*
 * Drives HandlerScheduler on the main looper's paused clock. postAtTime waits at least the given
 * window even when the target time has already passed. A target close at hand runs on the first
 * idle. remove drops a delayed task before it fires.
 */
package pl.rendator.rfcore.scheduler;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HandlerSchedulerTest {

    @Test
    public void postAtTimeWaitsAtLeastTheWindowAndRunsNearTargetsAtOnce() {
        HandlerScheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
        List<String> ran = new ArrayList<>();

        // The target is a minute in the past and the window is 2 000 ms, so the task waits the
        // full window, not zero.
        scheduler.postAtTime(System.currentTimeMillis() - 60_000, 2_000, () -> ran.add("past"));
        // Although the target is 300 ms ahead with no window, the task runs on the plain idle
        // below, with no clock advance.
        scheduler.postAtTime(System.currentTimeMillis() + 300, 0, () -> ran.add("near"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("near"), ran);

        // 1 999 ms is one short of the window, so "past" has not run yet; the extra 1 ms reaches 2
        // 000 and runs it.
        ShadowLooper.idleMainLooper(1_999, TimeUnit.MILLISECONDS);
        assertEquals(List.of("near"), ran);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("near", "past"), ran);
    }

    @Test
    public void removeCancelsAPostedTask() {
        HandlerScheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
        List<String> ran = new ArrayList<>();
        Runnable task = () -> ran.add("task");

        scheduler.postDelayed(5_000, task);
        scheduler.remove(task);
        ShadowLooper.idleMainLooper(10_000, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), ran);
    }
}
