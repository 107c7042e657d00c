/*
 * Keeps a phone-state listener registered while this LiveData has active observers and a
 * permission flag from SignalStore is true. The constructor follows that flag through the
 * dispatcher. When the flag changes and observers are present, it runs the same onActive and
 * onInactive hooks that LiveData calls, and these call activate or deactivate. Subclasses supply
 * the listener and its flags. activate stores both so that deactivate can unregister that same
 * listener with zero flags.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import app.telephony2.TelephonyApi;

public abstract class ActiveSignalData<T> extends MutableLiveData<T> {
    private final TelephonyApi source;
    private final LiveData<Boolean> enabled;

    private PhoneStateListener listener;

    private int flags;

    public ActiveSignalData(TelephonyApi source, MainThreadDispatcher registry, LiveDataTransformations transformations, SignalStore signalStore) {
        this.source = source;
        this.enabled = signalStore.PERMISSION_MINIMAL.getValue();

        // Observed forever so the flag is followed even while nobody observes this LiveData;
        // distinctUntilChanged stops a repeated value from activating twice.
        registry.observeForever(transformations.distinctUntilChanged(enabled), (Boolean en) -> {
            if (!hasActiveObservers()) {
                return;
            }

            if (Boolean.TRUE.equals(en)) {
                onActive();
            } else {
                onInactive();
            }
        });
    }

    /**
     * Returns false instead of throwing when the platform refuses the registration; activate and
     * deactivate ignore the result.
     */
    private boolean listen(TelephonyApi telephony, PhoneStateListener listener, int listenFlags) {
        try {
            telephony.listen2(listener, listenFlags);
        } catch (SecurityException ex) {
            return false;
        }

        return true;
    }

    @Override
    protected final void onActive() {
        if (Boolean.TRUE.equals(enabled.getValue())) {
            activate();
        }
    }

    @Override
    protected final void onInactive() {
        if (listener != null) {
            deactivate();
        }
    }

    protected void activate() {
        Log2.debug(TAG, "Activating...");
        listener = createListener();
        flags = getFlags();
        listen(source, listener, flags);
    }

    protected void deactivate() {
        Log2.debug(TAG, "Deactivating...");
        listen(source, listener, 0);
        listener = null;
        flags = 0;
    }

    protected abstract PhoneStateListener createListener();

    protected abstract int getFlags();

    public TelephonyApi getSource() {
        return source;
    }

    private static final String TAG = "d";
}
