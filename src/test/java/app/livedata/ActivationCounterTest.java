/*
 * Checks that one ActivationCounter shared by two ActivationAwareLiveData instances fires
 * onFirstSource when the first of them gains an observer. It fires onLastSourceRemoved only when
 * the last of them loses its own, and it can go through that cycle again.
 */
package app.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationCounterTest {

    @Test
    public void firstObservedSourceStartsAndLastUnobservedOneStops() {
        List<String> events = new ArrayList<>();
        // The anonymous subclass records each callback in order, so the asserts see both how many
        // times and in what sequence the callbacks fire.
        ActivationCounter counter = new ActivationCounter() {
            @Override
            protected void onFirstSource() {
                events.add("first");
            }

            @Override
            protected void onLastSourceRemoved() {
                events.add("last");
            }
        };
        ActivationAwareLiveData<Integer> a = new ActivationAwareLiveData<>(counter, null);
        ActivationAwareLiveData<Integer> b = new ActivationAwareLiveData<>(counter, 1);
        Observer<Integer> observerA = value -> { };
        Observer<Integer> observerB = value -> { };

        a.observeForever(observerA);
        // The second source joining a counter that is already active adds no event.
        b.observeForever(observerB);
        assertEquals(List.of("first"), events);
        assertTrue(counter.isActive());

        // With one source still observed, the counter stays active and no event is added.
        a.removeObserver(observerA);
        assertEquals(List.of("first"), events);
        assertTrue(counter.isActive());

        b.removeObserver(observerB);
        assertEquals(List.of("first", "last"), events);
        assertFalse(counter.isActive());

        // A counter that went idle starts again with its next observer.
        a.observeForever(observerA);
        assertEquals(List.of("first", "last", "first"), events);
    }
}
