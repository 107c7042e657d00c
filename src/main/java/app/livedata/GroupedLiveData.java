package app.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups several LiveData objects into one. Observing the group keeps every member observed, and
 * each change of a member emits the current values of all members, in the order they were added.
 */
public class GroupedLiveData extends MediatorLiveData<List<Object>> {
    private final List<LiveData<?>> sources = new ArrayList<>();

    public void addSource(LiveData<?> source) {
        sources.add(source);
        addSource(source, value -> setValue(snapshot()));
    }

    private List<Object> snapshot() {
        List<Object> values = new ArrayList<>(sources.size());
        for (LiveData<?> source : sources) {
            values.add(source.getValue());
        }
        return values;
    }
}
