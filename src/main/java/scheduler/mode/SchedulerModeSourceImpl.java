/*
 * Derives the scheduler sleep mode from the test scheduler state held in the SignalStore.
 */
package scheduler.mode;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import javax.inject.Inject;

import pl.rendator.rfcore.signal.SignalStore;

public class SchedulerModeSourceImpl implements SchedulerModeSource {

    private final SignalStore signalStore;

    @Inject
    public SchedulerModeSourceImpl(SignalStore signalStore) {
        this.signalStore = signalStore;
    }

    @Override
    public LiveData<SleepMode> getSleepMode() {
        // Each call wraps the store's current TEST_SCHEDULER_STATE LiveData in a new mapping.
        // STARTED, WAITING_FOR_TIMER, WAITING_FOR_LOCATION and RUNNING map to SLEEPLESS, and every
        // other state maps to NORMAL.
        return Transformations.map(signalStore.TEST_SCHEDULER_STATE.getValue(), state -> {
            switch (state) {
                case STARTED:
                case WAITING_FOR_TIMER:
                case WAITING_FOR_LOCATION:
                case RUNNING:
                    return SleepMode.SLEEPLESS;
                default:
                    return SleepMode.NORMAL;
            }
        });
    }
}
