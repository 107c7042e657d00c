/*
 * Drives repeated tests with a stateless4j state machine. Construction moves it from NEW to
 * INITIALIZED. START with a schedule enters STARTED, which saves the schedule, optionally watches
 * location, and goes straight to RUNNING. RUNNING starts a test; on DONE or TIMEOUT, done() either
 * stops or posts a TIMER and waits, via WAITING_FOR_LOCATION when a minimum distance is set. Every
 * trigger is queued through the injected scheduler's post, not fired inside the caller or a
 * running transition. The state is published to a LiveData signal and the schedule is saved to
 * ScheduleStore so restore can resume it.
 */
package pl.rendator.rfcore.scheduler;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.TestConfigurator;
import app.livedata.MainThreadDispatcher;
import app.location.LocationTracker;
import app.location.TimestampedLocation;
import app.logging.Log2;
import testmanager.TestManager;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Func;
import com.github.oxo42.stateless4j.logger.Logger;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class TestScheduler {
	public static final String TAG = TestScheduler.class.getSimpleName();
	/**
	 * 600000 ms, ten minutes; if the test's completion callback has not arrived by then, TIMEOUT
	 * ends the run just as DONE would.
	 */
	public static final int DEFAULT_TEST_TIMEOUT_MS = 10 * 60 * 1000;
	private final TriggerWithParameters1<TestSchedule, State, Trigger> START = new TriggerWithParameters1<>(Trigger.START, TestSchedule.class);
	private final TestManager testManager;
	private final LocalBroadcastManager localBroadcastManager;
	private final LocationTracker locationLibrary;
	private final Scheduler scheduler;
	private final TestConfigurator templateManager;
	private final MainThreadDispatcher liveDataHelper;
	private final SignalStore signalStore;
	/**
	 * These are kept as fields so the same instances can later be passed to scheduler.remove.
	 */
	private final Runnable timeoutRunnable = () -> fire(Trigger.TIMEOUT);
	private final Runnable testRunnable = () -> fire(Trigger.TIMER);
	private final Observer<TimestampedLocation> locationObserver = (newLocation) -> fire(Trigger.LOCATION);
	private final ScheduleStore testScheduleStore;
	private volatile State currentState;
	private volatile TestSchedule schedule;
	/**
	 * Location when the last test started; it is the baseline for the distance check.
	 */
	private volatile TimestampedLocation lastLocation;
	/**
	 * Keeps the schedule as it was started, after stop clears schedule; schedule itself holds the
	 * counted-down copy.
	 */
	private TestSchedule initialTestSchedule;
	private final StateMachine<State, Trigger> stateMachine;

	@Inject
	public TestScheduler(TestManager testManager,
						 LocalBroadcastManager localBroadcastManager,
						 LocationTracker locationLibrary,
						 @Named("SLEEPLESS") Scheduler scheduler,
						 TestConfigurator templateManager,
						 MainThreadDispatcher liveDataHelper,
						 SignalStore signalStore,
						 ScheduleStore testScheduleStore) {
		this.testManager = testManager;
		this.localBroadcastManager = localBroadcastManager;
		this.locationLibrary = locationLibrary;
		this.scheduler = scheduler;
		this.templateManager = templateManager;
		this.liveDataHelper = liveDataHelper;
		this.signalStore = signalStore;
		this.testScheduleStore = testScheduleStore;
		// postValue lets the state be published from the scheduler's thread; observers start at
		// NEW.
		MutableLiveData<State> liveData = new MutableLiveData<>(State.NEW);
		signalStore.registerSignal(signalStore.TEST_SCHEDULER_STATE, liveData);
		this.stateMachine = createMachine(() -> currentState, (next) -> {
			currentState = next;
			liveData.postValue(next);
		});
		// Posted like every trigger, so INIT is handled after construction finishes.
		fire(Trigger.INIT);
	}

	private void cleanAll() {
		scheduler.remove(timeoutRunnable);
		scheduler.remove(testRunnable);
	}

	public TestSchedule getCurrentSchedule() {
		return schedule != null ? schedule : initialTestSchedule;
	}

	/**
	 * stateless4j's isInState also counts substates, so this is true in RUNNING and both waiting
	 * states.
	 */
	public boolean isStarted() {
		return stateMachine.isInState(State.STARTED);
	}

	private StateMachine<State, Trigger> createMachine(Func<State> stateAccessor, Action1<State> stateMutator) {
		StateMachineConfig<State, Trigger> stateMachineConfig = new StateMachineConfig<>();
		stateMachineConfig.configure(State.NEW).permit(Trigger.INIT, State.INITIALIZED);
		stateMachineConfig.configure(State.INITIALIZED)
				.onEntryFrom(START, (newSchedule) -> {
					if (newSchedule != null) {
						fire(START, newSchedule);
					}
				}, TestSchedule.class).permitDynamic(START, (newSchedule) -> {
			if (newSchedule == null) {
				return State.INITIALIZED;
			}
			return State.STARTED;
		});
		stateMachineConfig.configure(State.STARTED)
				.onEntryFrom(START, (newSchedule) -> {
					if (newSchedule == null) {
						fire(Trigger.STOP);
						return;
					}
					Log2.debug(TAG, "Scheduler started");
					// Clears any timer or timeout runnable left from a previous run before the new
					// schedule begins.
					cleanAll();
					lastLocation = null;
					schedule = newSchedule;
					initialTestSchedule = newSchedule;
					saveState(true, schedule);
					if (schedule.minDistanceEnabled) {
						startLocation();
					}
					localBroadcastManager.sendBroadcast(new Intent("pl.rendator.sdk.scheduler.START"));
					// The first run starts at once; DONE here moves to RUNNING through the guarded
					// permit below.
					fire(Trigger.DONE);
				}, TestSchedule.class)
				.onExit(() -> {
					schedule = null;
					stopLocation();
					cleanAll();
					saveState(false, null);
					Log2.debug(TAG, "Scheduler stopped");
					localBroadcastManager.sendBroadcast(new Intent("pl.rendator.sdk.scheduler.STOP"));
				})
				.permitDynamic(START, (newSchedule) -> {
					return State.INITIALIZED;
				})
				// Only the entry's own DONE: a late DONE in a substate stays unhandled.
				.permitDynamicIf(Trigger.DONE, () -> State.RUNNING, () -> currentState == State.STARTED)
				.permit(Trigger.STOP, State.INITIALIZED);
		stateMachineConfig.configure(State.WAITING_FOR_TIMER)
				.substateOf(State.STARTED)
				.permitDynamicIf(Trigger.TIMER, () -> {
					// The distance check applies only once a baseline exists; otherwise the run
					// starts straight away.
					if (lastLocation != null && schedule.minDistanceEnabled) {
						return State.WAITING_FOR_LOCATION;
					}
					return State.RUNNING;
				}, () -> schedule != null)
				.ignore(Trigger.LOCATION);
		stateMachineConfig.configure(State.WAITING_FOR_LOCATION)
				.substateOf(State.STARTED)
				.onEntryFrom(Trigger.TIMER, () -> fire(Trigger.LOCATION))
				.permitDynamic(Trigger.LOCATION, () -> {
					TimestampedLocation currentLocation = locationLibrary.getLastLocation2();
					if (currentLocation == null) {
						return State.WAITING_FOR_LOCATION;
					}
					// lastLocation is non-null here because TIMER leads to this state only when it
					// is set. With minDistance 100, a 40 m move keeps waiting and a 150 m move
					// resets the baseline and runs.
					double moved = lastLocation.distanceTo(currentLocation);
					if (moved < schedule.minDistance) {
						return State.WAITING_FOR_LOCATION;
					}
					lastLocation = currentLocation;
					return State.RUNNING;
				});
		stateMachineConfig.configure(State.RUNNING)
				.substateOf(State.STARTED)
				.onEntry(() -> {
					// A local copy, so a concurrent clearing of the volatile field cannot cause a
					// null dereference partway through.
					TestSchedule currentSchedule = schedule;
					if (currentSchedule == null) {
						Log2.info(TAG, "Test schedule is null - break");
						fire(Trigger.DONE);
						return;
					}
					BaseParseTest test = templateManager.createTest(currentSchedule.testType,
							new TestParams.TestParamsBuilder(currentSchedule.testParams).setTestOriginator(TestOriginator.LOOP).build(), false);
					// When the manager refuses the test, DONE is fired right away, so the loop
					// moves on to its next interval instead of stalling.
					if (testManager.startTest(test, () -> {
						fire(Trigger.DONE);
					})) {
						lastLocation = locationLibrary.getLastLocation2();
						// If the completion callback never comes, this TIMEOUT ends the run.
						scheduler.postDelayed(DEFAULT_TEST_TIMEOUT_MS, timeoutRunnable);
					} else {
						Log2.info(TAG, "Test manager busy/not ready - skipping this iteration");
						fire(Trigger.DONE);
					}
				})
				.permitDynamic(Trigger.DONE, this::done)
				.permitDynamic(Trigger.TIMEOUT, this::done)
				.ignore(Trigger.LOCATION);
		StateMachine<State, Trigger> stateMachine = new StateMachine<>(State.NEW, stateAccessor, stateMutator, stateMachineConfig);
		stateMachine.onUnhandledTrigger((state, trigger) -> {
			Log2.info(TAG, "State " + state + " does not support trigger " + trigger);
		});
		stateMachine.setLogger(new Logger() {
			@Override
			public void warning(String tag, String message) {
				Log2.info(TAG, message);
			}

			@Override
			public void error(String tag, String message) {
				Log2.verbose(TAG, message);
			}

			@Override
			public void debug(String tag, String message) {
				Log2.debug(TAG, message);
			}
		});
		return stateMachine;
	}

	/**
	 * With maxCount 3 enabled, the first two runs step the count to 2 and then 1, and the third
	 * stops, giving three runs in total. Without a cap the loop repeats every interval until
	 * stopped.
	 */
	private State done() {
		scheduler.remove(timeoutRunnable);
		scheduler.remove(testRunnable);
		if (isLastIteration(schedule)) {
			Log2.debug(TAG, "Loop finished - stopping scheduler");
			return State.INITIALIZED;
		}
		if (schedule.maxCountEnabled) {
			TestSchedule.Builder builder = new TestSchedule.Builder(schedule);
			builder.setMaxCount(schedule.maxCount - 1);
			// Rebuilding through the Builder applies its floors again to the copied values.
			schedule = builder.build();
			saveState(true, schedule);
			localBroadcastManager.sendBroadcast(new Intent("pl.rendator.sdk.scheduler.UPDATED"));
		}
		scheduler.postDelayed(schedule.interval, testRunnable);
		return State.WAITING_FOR_TIMER;
	}

	private void fire(Trigger trigger) {
		scheduler.post(() -> stateMachine.fire(trigger));
	}

	/**
	 * A null schedule counts as last, so the loop stops.
	 */
	private boolean isLastIteration(TestSchedule schedule) {
		if (schedule == null) {
			return true;
		}
		return schedule.maxCountEnabled && schedule.maxCount <= 1;
	}

	/**
	 * Does nothing when no schedule was saved; otherwise it starts the loop again with the stored
	 * schedule.
	 */
	public void restore() {
		TestSchedule schedule = testScheduleStore.restore();
		if (schedule != null) {
			fire(START, schedule);
		}
	}

	private void saveState(boolean scheduled, TestSchedule schedule) {
		testScheduleStore.save(scheduled, schedule);
	}

	private void startLocation() {
		// Every location update fires LOCATION; it matters only in WAITING_FOR_LOCATION, and the
		// other states ignore it or log it as unhandled.
		liveDataHelper.observeForever(signalStore.LOCATION.getValue(), locationObserver);
	}

	private void stopLocation() {
		liveDataHelper.removeObserver(signalStore.LOCATION.getValue(), locationObserver);
	}

	public void start(TestSchedule schedule) {
		Log2.debug(TAG, "Starting test scheduler with schedule: " + schedule);
		fire(START, schedule);
	}

	public void stop() {
		Log2.debug(TAG, "Stopping test scheduler");
		fire(Trigger.STOP);
	}

	private <T> void fire(TriggerWithParameters1<T, State, Trigger> t, T state) {
		scheduler.post(() -> stateMachine.fire(t, state));
	}

	/**
	 * WAITING_FOR_TIMER, WAITING_FOR_LOCATION and RUNNING are substates of STARTED, so STOP and
	 * START work from each of them.
	 */
	public enum State {
		NEW,
		INITIALIZED,
		STARTED,
		WAITING_FOR_TIMER,
		WAITING_FOR_LOCATION,
		RUNNING
	}

	private enum Trigger {
		INIT,
		START,
		TIMER,
		LOCATION,
		DONE,
		STOP,
		TIMEOUT
	}
}
