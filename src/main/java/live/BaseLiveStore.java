/*
 * Holds one typed value with a version number and a LiveData mirror. Subclasses store values
 * through setValue, which also posts them to observers, and choose the version through setVersion;
 * the version starts at -1.
 */
package live;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public abstract class BaseLiveStore<T> implements ValueStore<T> {
    private final Class<T> type;
    private final MutableLiveData<T> liveData;

    private volatile int version;
    private volatile T value;

    public BaseLiveStore(Class<T> clazz) {
        type = clazz;
        version = -1;
        value = null;
        liveData = new MutableLiveData<>();
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public LiveData<T> getLiveData() {
        return liveData;
    }

    public T getValue() {
        return value;
    }

    protected void increment() {
        // A version of -1 stays -1, so counting starts only after a subclass has set a version.
        if (version == -1) {
            return;
        }

        version ++;
    }

    protected void setValue(T v) {
        value = v;
        liveData.postValue(v);
    }

    protected void setVersion(int v) {
        version = v;
    }
}
