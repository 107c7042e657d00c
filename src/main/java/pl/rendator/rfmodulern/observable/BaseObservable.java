package pl.rendator.rfmodulern.observable;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Observes one LiveData at a time on behalf of a lifecycle owner. LiveData must be observed and
 * released on the main thread, so calls from other threads are posted to handler.
 */
public abstract class BaseObservable<T> {
    private final Handler handler;
    private final Observer<T> observer = this::observableChanged;
    private LiveData<T> source;

    public BaseObservable(Handler handler) {
        this.handler = handler;
    }

    protected abstract void observableChanged(T value);

    /**
     * Replaces any earlier subscription, so one observable never follows two sources.
     */
    public void subscribe(LifecycleOwner lifecycleOwner, LiveData<T> liveData) {
        onHandlerThread(() -> {
            release();
            source = liveData;
            source.observe(lifecycleOwner, observer);
        });
    }

    public void cancel() {
        onHandlerThread(this::release);
    }

    private void release() {
        if (source != null) {
            source.removeObserver(observer);
            source = null;
        }
    }

    private void onHandlerThread(Runnable action) {
        // On the handler's own thread the change happens at once, so nothing is delivered after
        // cancel returns there.
        if (Looper.myLooper() == handler.getLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }
}
