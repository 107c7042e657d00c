/*
 * Exposes test-manager and registry state as the LiveData streams of ParseCheckSource. Running
 * state, progress pairs and results are fetched from the TestManager on each call. The composite
 * and latency LiveData are looked up once in the constructor and kept.
 */
package check.state;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import app.di.ParseConfigManager;
import app.di.Registry;

import live.ValueStore;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;

import app.task.Task;

import net.dalvetix.TestResult;

import testmanager.TestManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ParseCheckSourceImpl implements ParseCheckSource {

    private final TestManager source;
    private final LiveData<Composite> compositeData;
    private final LiveData<Latency> latencyData;

    @Inject
    public ParseCheckSourceImpl(TestManager source) {
        this.source = source;
        // Looks up the Composite and Latency stores by class, in the registry of
        // ParseConfigManager's state as it is when this singleton is built, and keeps only their
        // LiveData.
        Registry registry = ParseConfigManager.getInstance().getState().getRegistry();
        ValueStore<Composite> compositeStore = registry.find(Composite.class);
        ValueStore<Latency> latencyStore = registry.find(Latency.class);
        compositeData = compositeStore.getLiveData();
        latencyData = latencyStore.getLiveData();
    }

    @Override
    public LiveData<Boolean> isRunning() {
        // Reports TestManager.getCanStart() as the running flag, unchanged.
        return source.getCanStart();
    }

    @Override
    public LiveData<Latency> getLatency() {
        return latencyData;
    }

    @Override
    public LiveData<Pair<Task.Event, BaseParseTest<? extends TestResult>>> getCellPair() {
        return source.getProgressEvents();
    }

    @Override
    public LiveData<Composite> getComposite() {
        return compositeData;
    }

    @Override
    public LiveData<BaseParseTest<? extends TestResult>> getParseTest() {
        return source.getResults();
    }
}
