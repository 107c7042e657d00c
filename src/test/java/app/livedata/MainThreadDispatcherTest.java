/*
 * Checks that MainThreadDispatcher queues observe and set calls made from another thread on the
 * main looper, in call order, and runs calls made on the main thread straight away.
 */
package app.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainThreadDispatcherTest {

    @Test
    public void callsFromAWorkerWaitForTheMainLooperAndMainThreadCallsRunAtOnce() throws Exception {
        MainThreadDispatcher dispatcher = new MainThreadDispatcher();
        MutableLiveData<String> data = new MutableLiveData<>();
        List<String> seen = new ArrayList<>();

        // LiveData throws when observed or set off the main thread, so these must be handed over.
        Thread worker = new Thread(() -> {
            dispatcher.observeForever(data, seen::add);
            dispatcher.setValue(data, "from worker");
        });
        worker.start();
        worker.join();
        // The set was queued rather than applied, so the value is still null even after the worker
        // has finished.
        assertNull(data.getValue());

        // Running the queue applies the observe before the set, so the observer receives the
        // worker's value.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("from worker"), seen);

        dispatcher.setValue(data, "from main");
        assertEquals(List.of("from worker", "from main"), seen);
    }
}
