package pl.rendator.rfcore.signal;

import app.livedata.ActivationAwareLiveData;
import app.livedata.ActivationCounter;

/**
 * Class providing possibility of turning signal source on and off.
 * Connects signal values to the {@link SignalStore} using LiveData objects
 */
public abstract class SignalSource extends ActivationCounter {
    //fields
    private final SignalStore store;

    /**
     * @param store where signals data are registered
     */
    public SignalSource(SignalStore store) {
        this.store = store;
    }

    /**
     * @param signal to register
     * @param <T>    content type
     * @return registered live data
     */
    protected <T> ActivationAwareLiveData<T> registerLiveData(SignalStore.Signal<T> signal) {
        // This source is passed as the live data's counter, with null as the second argument, and
        // the result is registered into the given signal before it is returned.
        ActivationAwareLiveData<T> result = new ActivationAwareLiveData<>(this, null);
        store.registerSignal(signal, result);
        return result;
    }
}
