/*
 * Runs the v1 test loop against the local speed-test server on Robolectric's main-looper clock.
 * GsmService's binder is registered for bindService before a host starts, since the loop cannot
 * start until the measurement service is bound. The scheduler's state is read from the app's
 * signal. nextTest waits for a finished test, then advances the clock across the 15 s interval in
 * two steps. The second test uses an application that saves a loop before onCreate, and checks
 * that the loop resumes, waits for 100 m of movement, and clears the saved schedule when stopped.
 */
package pl.rendator.rfcore.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.registry.Components;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.sdk.v1.ISpeedtestManager;

/**
 * The test loop through the start: v1 manager → TestScheduler on the main looper's clock, running
 * latency tests against the local speed-test server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class TestLoopJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    /** Android binds the measurement service for the bridge; Robolectric needs it handed over. */
    private static ReactHost startedHost() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not create a service on bind, so the service is built here and its
        // binder is handed to the shadow application under GsmService's component name.
        GsmService service = Robolectric.buildService(GsmService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GsmService.class), service.onBind(null));
        ReactHost host = new ReactHost();
        // initializeSdk is the call that binds the service; idling afterwards lets the main looper
        // deliver the connection.
        assertEquals(true, host.call(host.module::initializeSdk));
        ReactHost.idle();
        return host;
    }

    private static TestScheduler.State state() {
        // The signal's value is itself a holder of the state, hence the two getValue calls.
        return Components.component.getSignals().TEST_SCHEDULER_STATE.getValue().getValue();
    }

    /** Waits for the loop's test to finish, then lets the interval pass on the scheduler's clock. */
    private static void nextTest() {
        ReactHost.await(() -> state() == TestScheduler.State.WAITING_FOR_TIMER, 60_000);
        // After 14 900 ms the loop is still waiting, which shows the interval was not cut short;
        // the last 100 ms completes the 15 000 ms and starts the next test.
        idle(Duration.ofMillis(14_900));
        assertEquals(TestScheduler.State.WAITING_FOR_TIMER, state());
        idle(Duration.ofMillis(100));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void aLoopRunsItsCountOnTheClockAndStops() {
        ISpeedtestManager loop = Components.component.getSpeedtestManager();
        loop.setPingOnly(true);
        loop.setTestLoopInterval(1_000); // raised to the 15 s floor
        loop.setTestLoopCount(3);
        assertFalse(loop.startTestLoop()); // not before the measurement service is bound

        ReactHost host = startedHost();
        assertTrue(loop.startTestLoop());
        ReactHost.idle();
        assertTrue(loop.isTestLoopStarted());
        nextTest();
        // With the first of three tests finished and its interval passed, the count reads 2.
        assertEquals(2, loop.getTestLoopCount());
        nextTest();
        // After the third test the loop returns to INITIALIZED instead of waiting for the timer
        // again.
        ReactHost.await(() -> state() == TestScheduler.State.INITIALIZED, 60_000);
        assertFalse(loop.isTestLoopStarted());
        // Each of the three tests reported STATE_RUNNING once to the bridge host.
        assertEquals(3, host.events.stream().filter(e -> e.endsWith("STATE_RUNNING")).count());
    }

    /** The app after a restart: a loop was saved (5 tests left, 100 m apart) before it starts. */
    public static class RestartedApplication extends InstalledApplication {
        @Override
        public void onCreate() {
            // Permissions and a first fix are set before super.onCreate, so the restored loop has
            // a location from the start.
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            moveTo(0);
            // The schedule is saved as a running loop in the preferences file read at start, so
            // super.onCreate finds it.
            new ScheduleStore(getSharedPreferences("ServicePreferences", MODE_PRIVATE)).save(true,
                    new TestSchedule.Builder().setInterval(15_000).setMaxCount(5).setMinDistance(100).build());
            super.onCreate();
        }
    }

    /** A fix the given number of metres north of the start. */
    private static void moveTo(int metres) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is taken as 111 200 m, so 170 m moves the fix north by about
        // 0.00153°.
        fix.setLatitude(52.23 + metres / 111_200.0);
        fix.setLongitude(21.01);
        fix.setTime(System.currentTimeMillis());
        // Setting elapsed realtime makes the fix complete enough for LocationManager to deliver
        // it.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
    }

    @Test
    @Config(application = RestartedApplication.class)
    public void aSavedLoopComesBackAfterARestartWaitsForTheDistanceAndStops() {
        startedHost();
        ISpeedtestManager loop = Components.component.getSpeedtestManager();
        assertTrue(loop.isTestLoopStarted());

        nextTest();
        // After the first restored test, the next one waits for distance rather than for the
        // timer.
        assertEquals(TestScheduler.State.WAITING_FOR_LOCATION, state());
        // Five tests were left at the restart and one has run, leaving 4.
        assertEquals(4, loop.getTestLoopCount());
        // 60 m is under the 100 m minimum, so after the tracker's next fix the loop still waits.
        moveTo(60);
        idle(Duration.ofSeconds(5)); // the tracker's fix rate
        assertEquals(TestScheduler.State.WAITING_FOR_LOCATION, state());
        // 170 m from the first fix clears the 100 m minimum, and the test that then runs leaves a
        // count of 3.
        moveTo(170);
        ReactHost.await(() -> state() == TestScheduler.State.WAITING_FOR_TIMER, 60_000);
        assertEquals(3, loop.getTestLoopCount());

        loop.stopTestLoop();
        ReactHost.idle();
        assertEquals(TestScheduler.State.INITIALIZED, state());
        // Stopping also clears the saved schedule, so a later restart restores nothing.
        assertNull(new ScheduleStore(RuntimeEnvironment.getApplication()
                .getSharedPreferences("ServicePreferences", Context.MODE_PRIVATE)).restore());
    }
}
