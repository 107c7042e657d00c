/*
 * Builds a SwitchingScheduler over a main-looper HandlerScheduler and a WakeLockScheduler. A mode
 * LiveData feeds it, and it publishes the active mode to a second LiveData. Switching the mode to
 * SLEEPLESS publishes the new mode and moves a still-pending task off the main looper, where it
 * runs exactly once. The sleepless side then keeps running tasks after one of them throws.
 */
package pl.rendator.rfcore.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.livedata.MainThreadDispatcher;
import pl.rendator.rfbenchmarkstd.ReactHost;
import scheduler.mode.SchedulerModeSource.SleepMode;

@RunWith(RobolectricTestRunner.class)
public class SwitchingSchedulerTest {
    @Test
    public void aSwitchMovesPendingTasksToTheSleeplessSchedulerAndPublishesTheMode() throws Exception {
        MutableLiveData<SleepMode> sleepMode = new MutableLiveData<>(SleepMode.NORMAL);
        MutableLiveData<SleepMode> published = new MutableLiveData<>();
        SwitchingScheduler scheduler = new SwitchingScheduler(new HandlerScheduler(new Handler(Looper.getMainLooper())),
                new WakeLockScheduler(RuntimeEnvironment.getApplication()), () -> sleepMode,
                new MainThreadDispatcher(), published);
        AtomicInteger runs = new AtomicInteger();
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        // The 200 ms delay keeps the task pending on the main scheduler when the mode changes.
        scheduler.postDelayed(200, () -> {
            ranOn.set(Thread.currentThread());
            runs.incrementAndGet();
        });

        // The test loop starts: the switch runs on the main scheduler and takes the task along.
        sleepMode.setValue(SleepMode.SLEEPLESS);
        // The switch runs on the main looper, so the published value only appears once the looper
        // is idled.
        ReactHost.idle();
        assertEquals(SleepMode.SLEEPLESS, published.getValue());
        ReactHost.await(() -> runs.get() == 1, 5_000);
        // The task ran on a thread other than the main looper's, which shows that it moved to the
        // sleepless scheduler.
        assertNotSame(Looper.getMainLooper().getThread(), ranOn.get());
        // Advancing the main clock past the 200 ms must not run the task a second time from the
        // main handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, runs.get());

        // A task that throws leaves the sleepless scheduler running the next one.
        AtomicInteger failed = new AtomicInteger();
        scheduler.post(() -> {
            failed.incrementAndGet();
            throw new IllegalStateException("task failed");
        });
        ReactHost.await(() -> failed.get() == 1, 5_000);
        // This pause lets the failure take effect before the next post, so the next task's run
        // shows the scheduler outlived it.
        Thread.sleep(200);
        scheduler.post(runs::incrementAndGet);
        ReactHost.await(() -> runs.get() == 2, 5_000);
    }
}
