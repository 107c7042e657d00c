/*
 * Drives TestScheduler through one ordered scenario on Robolectric's main looper. Time moves only
 * through idle, and state is read from the app-wide TEST_SCHEDULER_STATE signal. The scenario runs
 * a null schedule, a three-test schedule whose first test ends late, a refused turn, a replacing
 * schedule that gets stored, and finally stop.
 */
package pl.rendator.rfcore.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppComponent;
import app.registry.Components;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import testmanager.TestManager;

/**
 * TestScheduler's transitions on the app's own parts, with a test manager that only records the
 * tests it is asked to start, so the test decides when each one ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class TestSchedulerTest {
    /**
     * One entry per startTest call, in order, with refused calls included, so size() counts every
     * attempt.
     */
    private final List<TestManager.OnTestDoneListener> started = new ArrayList<>();
    private boolean busy;

    @Test
    public void skipsNoScheduleABusyTurnAndATestDoneAfterItsTimeoutAndRestartsOnANewOne() {
        AppComponent c = Components.component;
        TestManager tests = new TestManager(null, c.getLocalBroadcastManager(), c.getSessionStore(),
                c.getUserTracker(), null, null, null, c.getSignals()) {
            @Override
            public boolean startTest(BaseParseTest test, OnTestDoneListener listener) {
                started.add(listener);
                return !busy;
            }
        };
        // Built on the app's preferences, so restore() below reads what the scheduler saved.
        ScheduleStore store = new ScheduleStore(c.getSharedPreferences());
        TestScheduler scheduler = new TestScheduler(tests, c.getLocalBroadcastManager(), c.getSessionStore(),
                c.getSleeplessScheduler(), c.getReporter(), c.getUserTracker(), c.getSignals(), store);

        // A null schedule starts nothing and leaves the state INITIALIZED.
        scheduler.start(null);
        idle(Duration.ZERO);
        assertEquals(TestScheduler.State.INITIALIZED, state());

        scheduler.start(new TestSchedule.Builder().setInterval(15_000).setMaxCount(3).build());
        idle(Duration.ZERO);
        assertEquals(TestScheduler.State.RUNNING, state());
        // The first test outlives its ten minutes; when it ends after all, nothing starts early.
        idle(Duration.ofMinutes(10));
        assertEquals(TestScheduler.State.WAITING_FOR_TIMER, state());
        started.get(0).done();
        idle(Duration.ZERO);
        assertEquals(TestScheduler.State.WAITING_FOR_TIMER, state());
        // The count falls by one per turn: 3 before the first test, 2 now, and 1 after the refused
        // turn.
        assertEquals(2, scheduler.getCurrentSchedule().maxCount);
        // A turn the manager is too busy for still counts.
        busy = true;
        // Fifteen seconds is one interval, so the timer starts the second turn, which startTest
        // records but refuses.
        idle(Duration.ofSeconds(15));
        assertEquals(2, started.size());
        assertEquals(1, scheduler.getCurrentSchedule().maxCount);

        TestSchedule next = new TestSchedule.Builder().setInterval(60_000).build();
        scheduler.start(next);
        idle(Duration.ZERO);
        assertSame(next, scheduler.getCurrentSchedule());
        assertEquals(60_000, store.restore().interval);
        // Stopping returns the scheduler to INITIALIZED and removes the saved schedule, so
        // restore() gives null.
        scheduler.stop();
        idle(Duration.ZERO);
        assertEquals(TestScheduler.State.INITIALIZED, state());
        assertNull(store.restore());
    }

    private static TestScheduler.State state() {
        return Components.component.getSignals().TEST_SCHEDULER_STATE.getValue().getValue();
    }

    /**
     * Advances the main looper's clock by the duration and runs each task that falls due; ZERO
     * runs only tasks already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
