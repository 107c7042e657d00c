/*
 * Fixed slot source whose LiveData starts at -1. No code in this class ever sets it again, so
 * observers only ever see -1.
 */
package app.slot;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import javax.inject.Inject;

public class DefaultSlotSource implements SlotSource {

    private final MutableLiveData<Integer> slotLiveData = new MutableLiveData<>(-1);

    @Inject
    DefaultSlotSource() {
    }

    @Override
    public LiveData<Integer> getSlot() {
        return slotLiveData;
    }
}
