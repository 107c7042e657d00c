/*
 * Contract for the check-state streams, each exposed as LiveData: running flag, latency, event and
 * test pairs, composite results and individual parse tests. ParseCheckSourceImpl supplies them,
 * and FilteredParseCheckSource narrows them to user-started items.
 */
package check.state;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;

import app.task.Task;

import net.dalvetix.TestResult;

public interface ParseCheckSource {

    LiveData<Boolean> isRunning();

    LiveData<Latency> getLatency();

    LiveData<Pair<Task.Event, BaseParseTest<? extends TestResult>>> getCellPair();

    LiveData<Composite> getComposite();

    LiveData<BaseParseTest<? extends TestResult>> getParseTest();
}
