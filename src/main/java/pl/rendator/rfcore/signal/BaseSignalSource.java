/*
 * Registers a subclass-built phone-state listener on the latest TelephonyApi published by the
 * repository, for as long as the SignalSource has at least one source. A forever-observer on that
 * LiveData moves the listener when a new TelephonyApi arrives: it first unregisters from the old
 * one, then registers on the new one if still active. The flags field holds the listen flags last
 * accepted by the platform. A value of 0 means nothing is registered, and both paths check it.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyApi;
import app.telephony2.TelephonyRepository;

public abstract class BaseSignalSource extends SignalSource {

    private final LiveData<TelephonyApi> stateData;

    protected final MainThreadDispatcher observerRegistry;

    private TelephonyApi latestState;

    private PhoneStateListener listener;

    private int flags;

    public BaseSignalSource(TelephonyRepository source, SignalStore signalStore, MainThreadDispatcher registry) {
        super(signalStore);
        this.observerRegistry = registry;
        this.flags = 0;
        this.stateData = source.getProvider();
    }

    @Override
    protected synchronized void onLastSourceRemoved() {
        observerRegistry.removeObserver(stateData, stateObserver);
        stopListening();
    }

    private boolean listen(TelephonyApi telephony, int listenFlags) {
        try {
            telephony.listen2(listener, listenFlags);
        } catch (SecurityException ex) {
            return false;
        }

        return true;
    }

    /**
     * Leaves flags unchanged when there is no TelephonyApi yet or the call throws
     * SecurityException, so a failed start keeps flags at 0 and the next state change does not try
     * to unregister.
     */
    private boolean applyFlags(int listenFlags) {
        if (listenFlags == flags) {
            return true;
        }

        if (latestState == null) {
            return false;
        }

        if (!listen(latestState, listenFlags)) {
            return false;
        }

        flags = listenFlags;
        return true;
    }

    private void startListening() {
        listener = createListener(latestState);
        applyFlags(getListenFlags());
    }

    private void stopListening() {
        applyFlags(0);
        listener = null;
    }

    protected int getFlags() {
        return flags;
    }

    @Override
    protected synchronized void onFirstSource() {
        observerRegistry.observeForever(stateData, stateObserver);
        // On the main thread the observer may already have delivered a state and started
        // listening; starting again would replace its registered listener.
        if (flags != 0) {
            return;
        }
        latestState = stateData.getValue();
        startListening();
    }

    protected abstract PhoneStateListener createListener(TelephonyApi state);

    protected abstract int getListenFlags();

    /**
     * stopListening runs before latestState is replaced so the zero-flag call reaches the
     * TelephonyApi the listener was registered on.
     */
    private final Observer<TelephonyApi> stateObserver = (TelephonyApi state) -> {
        if (flags != 0) {
            stopListening();
        }

        latestState = state;

        if (isActive()) {
            startListening();
        }
    };
}
