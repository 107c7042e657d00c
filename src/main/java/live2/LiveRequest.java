/*
 * Builds the key/value payload for one heartbeat call through PropertyMap.putValue. It always
 * holds version 5, the current date, the interval in seconds and numeric test and scheduler
 * states. The id, email and last command id are added only when they are non-null; otherwise their
 * keys are left out. The signal fields the caller asks for are written through a ValueWriter. A
 * null snapshot or field list adds no signal keys.
 */
package live2;

import java.util.Date;

import app.database.DataField;
import app.database.ValueWriter;
import app.parse.PropertyMap;
import app.task.Task;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.signal.SignalSnapshot;
import pl.rendator.rfcore.signal.SignalStore;

public class LiveRequest extends PropertyMap {
    public LiveRequest(String id, String email, int interval, String lastCommandId,
                       Task<?> testRunner, TestScheduler scheduler, SignalSnapshot collector,
                       DataField<?>[] requiredFields, SignalStore signalStore, SignalStore.Signal<?>[] signals) {
        putValue("version", 5);
        putValue("date", new Date());
        if (id != null) {
            putValue("id", id);
        }
        addSignals(collector, requiredFields);
        if (email != null) {
            putValue("email", email);
        }
        putValue("interval", interval);
        if (lastCommandId != null) {
            putValue("lastCommandId", lastCommandId);
        }
        // A null runner gives 0, a runner that is not running gives 1, and a running one gives 2.
        putValue("testState",  (testRunner == null ? TestState.UNKNOWN : testRunner.isRunning() ? TestState.TESTING : TestState.IDLE).getValue());
        // A null scheduler gives 0, a stopped one gives 1, and a started one gives 2.
        putValue("schedulerState",  (scheduler == null ? SchedulerState.UNKNOWN : scheduler.isStarted() ? SchedulerState.STARTED : SchedulerState.STOPPED).getValue());
    }

    /**
     * The payload carries the numeric value from getValue, not the enum name.
     */
    private enum TestState {
        UNKNOWN(0),
        IDLE(1),
        TESTING(2);

        private final int value;

        TestState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private enum SchedulerState {
        UNKNOWN(0),
        STOPPED(1),
        STARTED(2);

        private final int value;
        SchedulerState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each field writes its own keys through the writer, which forwards every typed put to
     * putValue on this map.
     */
    private void addSignals(SignalSnapshot signals, DataField<?>[] fields) {
        if (signals != null && fields != null) {
            ValueWriter writer = new ValueWriter() {
                @Override
                public void putInt(String key, Integer value) {
                    putValue(key, value);
                }

                @Override
                public void putLong(String key, Long value) {
                    putValue(key, value);
                }

                @Override
                public void putDouble(String key, Double value) {
                    putValue(key, value);
                }

                @Override
                public void putString(String key, String value) {
                    putValue(key, value);
                }

                @Override
                public void putBoolean(String key, Boolean value) {
                    putValue(key, value);
                }
            };
            for (DataField<?> field : fields) {
                field.extractTo(signals, writer);
            }
        }
    }
}
