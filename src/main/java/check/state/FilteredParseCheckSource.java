/*
 * Wraps ParseCheckSourceImpl and passes on only the items a user started. The constructor maps
 * four streams once, each turning an item without a user originator into null. The getters return
 * those fixed mapped LiveData objects, and isRunning is forwarded untouched. Transformations.map
 * observes its source only while it has active observers, so nothing is filtered until someone
 * observes.
 */
package check.state;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import javax.inject.Inject;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;

import app.task.Task;

import net.dalvetix.TestResult;

public class FilteredParseCheckSource implements ParseCheckSource {

    private final ParseCheckSource source;
    private final LiveData<Pair<Task.Event, BaseParseTest<? extends TestResult>>> cellPairs;
    private final LiveData<Composite> composites;
    private final LiveData<BaseParseTest<? extends TestResult>> parseTests;
    private final LiveData<Latency> latencies;

    @Inject
    public FilteredParseCheckSource(ParseCheckSourceImpl source) {
        this.source = source;

        // A null item, or one whose originator is not user-originated, becomes null, so observers
        // receive an explicit null instead of that item.
        parseTests = Transformations.map(source.getParseTest(), item -> {
            if (!isTestUserOriginated(item)) {
                return null;
            }

            return item;
        });

        // For pairs, the test in the second slot decides; the event in the first slot is not
        // examined.
        cellPairs = Transformations.map(source.getCellPair(), item -> {
            if (!isPairUserOriginated(item)) {
                return null;
            }

            return item;
        });

        // Composite and Latency items go through the same test check as parse tests.
        composites = Transformations.map(source.getComposite(), item -> {
            if (!isTestUserOriginated(item)) {
                return null;
            }

            return item;
        });

        latencies = Transformations.map(source.getLatency(), item -> {
            if (!isTestUserOriginated(item)) {
                return null;
            }

            return item;
        });
    }

    @Override
    public LiveData<Pair<Task.Event, BaseParseTest<? extends TestResult>>> getCellPair() {
        return cellPairs;
    }

    @Override
    public LiveData<Composite> getComposite() {
        return composites;
    }

    @Override
    public LiveData<BaseParseTest<? extends TestResult>> getParseTest() {
        return parseTests;
    }

    @Override
    public LiveData<Boolean> isRunning() {
        return source.isRunning();
    }

    @Override
    public LiveData<Latency> getLatency() {
        return latencies;
    }

    private boolean isPairUserOriginated(Pair<Task.Event, BaseParseTest<? extends TestResult>> pair) {
        if (pair == null) {
            return false;
        }

        BaseParseTest<?> test = pair.second;
        return isTestUserOriginated(test);
    }

    private boolean isTestUserOriginated(BaseParseTest<?> test) {
        return test != null && test.getOriginator().isUserOriginated();
    }
}
