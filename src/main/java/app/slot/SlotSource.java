/*
 * Contract for anything that publishes the current subscription id as an observable integer.
 */
package app.slot;

import androidx.lifecycle.LiveData;

public interface SlotSource {
    LiveData<Integer> getSlot();
}
