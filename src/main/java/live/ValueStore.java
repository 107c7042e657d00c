/*
 * Contract for a store of one value type that exposes its data as LiveData with a version.
 */
package live;

import androidx.lifecycle.LiveData;

public interface ValueStore<T> {
    class StoreException extends Exception {}

    Class<T> getType();
    int getVersion();
    LiveData<T> getLiveData();

    void add(T value) throws StoreException;
    void refresh();
    int count();
    void reset();
}
