package app.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * A MutableLiveData that reports its activation to a shared ActivationCounter, so the counter's
 * owner works only while someone observes.
 */
public class ActivationAwareLiveData<T> extends MutableLiveData<T> {
    private final ActivationCounter counter;

    public ActivationAwareLiveData(ActivationCounter counter, T value) {
        super(value);
        this.counter = counter;
    }

    @Override
    protected void onActive() {
        counter.sourceActivated();
    }

    @Override
    protected void onInactive() {
        counter.sourceDeactivated();
    }
}
