/*
 * Exposes the scheduler's sleep mode as LiveData and declares the sleep and execution mode values.
 */
package scheduler.mode;

import androidx.lifecycle.LiveData;

public interface SchedulerModeSource {

    enum SleepMode {
        NORMAL, SLEEPLESS
    }

    enum ExecutionMode {
        NORMAL,
        LOOPING,
        COROUTINES,
        TEST_SCHEDULE_AWARE
    }

    LiveData<SleepMode> getSleepMode();

}
