/*
 * Checks that mapOnDispatcher runs the mapping function on a thread other than the main looper's,
 * and hands the mapped value to observers on the main thread.
 */
package app.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTransformationsTest {

    @Test
    public void mapOnDispatcherMapsOffTheMainThreadAndDeliversOnIt() throws Exception {
        LiveDataTransformations transformations = new LiveDataTransformations();
        MutableLiveData<Integer> source = new MutableLiveData<>();
        List<Thread> mappedOn = new ArrayList<>();
        LiveData<String> mapped = transformations.mapOnDispatcher(source, value -> {
            // Recording the thread lets the test compare it with the main looper's thread
            // afterwards.
            mappedOn.add(Thread.currentThread());
            return "cell " + value;
        });
        List<String> seen = new ArrayList<>();
        List<Thread> seenOn = new ArrayList<>();
        mapped.observeForever(value -> {
            seen.add(value);
            seenOn.add(Thread.currentThread());
        });

        source.setValue(7);
        // Polls at most 500 times with 10 ms sleeps, about five seconds. Each pass runs whatever
        // the worker posted to the main looper, since delivery waits there until the looper is
        // idled.
        for (int i = 0; i < 500 && seen.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(List.of("cell 7"), seen);
        assertNotSame(Looper.getMainLooper().getThread(), mappedOn.get(0));
        assertEquals(Looper.getMainLooper().getThread(), seenOn.get(0));
    }
}
