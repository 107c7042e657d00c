package app.livedata;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.logging.Log2;

/**
 * LiveData transformations. mapOnDispatcher runs the mapping on one background thread, not on the
 * main thread as Transformations.map does, so heavy conversions do not block the UI.
 */
@Singleton
public class LiveDataTransformations {
    /**
     * One thread, so the results of one source are produced in the order its values came.
     */
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LiveDataTransformations");
        thread.setDaemon(true);
        return thread;
    });

    @Inject
    public LiveDataTransformations() {
    }

    /**
     * Each source value is mapped on the background thread and the result is posted back, so
     * observers still receive it on the main thread.
     */
    public <X, Y> LiveData<Y> mapOnDispatcher(LiveData<X> source, Function<X, Y> mapper) {
        MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(source, value -> dispatcher.execute(() -> result.postValue(mapper.apply(value))));
        return result;
    }

    public <X> LiveData<X> distinctUntilChanged(LiveData<X> source) {
        return Transformations.distinctUntilChanged(source);
    }

    public <X, Y> LiveData<Y> switchMap(LiveData<X> source, Function<X, LiveData<Y>> switchMapFunction) {
        return Transformations.switchMap(source, switchMapFunction::apply);
    }

    /**
     * Passes the source's values on unchanged and logs each one under the given name.
     */
    public <T> LiveData<T> debugLiveData(String tag, String name, LiveData<T> source) {
        MediatorLiveData<T> result = new MediatorLiveData<>();
        result.addSource(source, value -> {
            Log2.debug(tag, name + ": " + value);
            result.setValue(value);
        });
        return result;
    }
}
