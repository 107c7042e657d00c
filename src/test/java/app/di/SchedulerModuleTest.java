/*
 * Calls SchedulerModule.provideSleeplessScheduler directly for each debug flag and execution mode,
 * and checks by identity which scheduler comes back. It passes the running component's tracker and
 * signals, plus suppliers of fixed main, looping and wake-lock schedulers. Each scheduler picked
 * is then handed a task and must run it within five seconds.
 */
package app.di;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.registry.Components;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.scheduler.SwitchingScheduler;
import pl.rendator.rfcore.scheduler.WakeLockScheduler;
import scheduler.mode.SchedulerModeSource.ExecutionMode;
import scheduler.mode.SchedulerModeSourceImpl;

/**
 * The "SLEEPLESS" scheduler SchedulerModule picks for each setting, and that each runs a task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class SchedulerModuleTest {
    private final SchedulerModule module = new SchedulerModule();
    /**
     * Made once, so assertSame can tell the main scheduler from the others.
     */
    private final Scheduler main = module.provideMainScheduler();
    /**
     * The wake-lock supplier below returns this one instance on every call.
     */
    private final WakeLockScheduler wakeLock = new WakeLockScheduler(RuntimeEnvironment.getApplication());

    private Scheduler pick(boolean debug, ExecutionMode mode) {
        AppComponent c = Components.component;
        SdkConfig.Builder config = new SdkConfig.Builder().setDebug(debug);
        config.setScheduleMode(mode);
        return module.provideSleeplessScheduler(config.build(), c.getUserTracker(), c.getSignals(),
                c::loopingScheduler, () -> wakeLock, () -> main, () -> new SchedulerModeSourceImpl(c.getSignals()));
    }

    private static void assertRuns(Scheduler scheduler) {
        AtomicBoolean ran = new AtomicBoolean();
        // The task only sets a flag; waiting for it shows that the scheduler ran the task, not
        // just that it accepted it.
        scheduler.post(() -> ran.set(true));
        ReactHost.await(ran::get, 5_000);
    }

    @Test
    public void eachSettingGetsItsSchedulerAndEachRunsAPostedTask() {
        assertSame(main, pick(false, ExecutionMode.COROUTINES)); // a release build keeps to the main thread
        assertSame(main, pick(true, ExecutionMode.NORMAL));
        assertRuns(main);
        // LOOPING hands back the component's own looping scheduler.
        Scheduler looping = pick(true, ExecutionMode.LOOPING);
        assertSame(Components.component.loopingScheduler(), looping);
        assertRuns(looping);
        assertSame(wakeLock, pick(true, ExecutionMode.COROUTINES));
        assertRuns(wakeLock);
        // TEST_SCHEDULE_AWARE is checked by type, since no supplier fixes its instance.
        Scheduler switching = pick(true, ExecutionMode.TEST_SCHEDULE_AWARE);
        assertTrue(switching instanceof SwitchingScheduler);
        assertRuns(switching);
    }
}
