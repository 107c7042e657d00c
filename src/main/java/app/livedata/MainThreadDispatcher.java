package app.livedata;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs the LiveData calls that must happen on the main thread there. A call made on the main
 * thread runs at once; from any other thread it is handed to the main looper.
 */
@Singleton
public class MainThreadDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Inject
    public MainThreadDispatcher() {
    }

    public <T> void observeForever(LiveData<T> liveData, Observer<? super T> observer) {
        dispatch(() -> liveData.observeForever(observer));
    }

    public <T> void observe(LiveData<T> liveData, LifecycleOwner owner, Observer<? super T> observer) {
        dispatch(() -> liveData.observe(owner, observer));
    }

    public <T> void removeObserver(LiveData<T> liveData, Observer<? super T> observer) {
        dispatch(() -> liveData.removeObserver(observer));
    }

    public <T> void setValue(MutableLiveData<T> liveData, T value) {
        dispatch(() -> liveData.setValue(value));
    }

    /**
     * Always queued, even on the main thread, so the runnable runs after the current work.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void dispatch(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
