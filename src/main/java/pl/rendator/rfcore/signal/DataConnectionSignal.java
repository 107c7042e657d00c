/*
 * Singleton signal source that listens for precise data connection state with the single flag 4096
 * (0x1000) and posts each reported PreciseDataConnectionState into preciseState, which starts out
 * null. dataConnected shows whether that registration is in place: after the first source arrives
 * it becomes true only if the base class accepted the flag, and it becomes false when the last
 * source goes.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.PreciseDataConnectionState;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.livedata.ActivationAwareLiveData;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyApi;
import app.telephony2.TelephonyRepository;

@Singleton
public class DataConnectionSignal extends BaseSignalSource {

    private final ActivationAwareLiveData<PreciseDataConnectionState> preciseState;

    private final ActivationAwareLiveData<Boolean> dataConnected;

    @Inject
    public DataConnectionSignal(SignalStore store, TelephonyRepository source, MainThreadDispatcher registry) {
        super(source, store, registry);
        this.preciseState = new ActivationAwareLiveData<>(this, null);
        this.dataConnected = new ActivationAwareLiveData<>(this, Boolean.FALSE);
    }

    @Override
    protected synchronized void onFirstSource() {
        super.onFirstSource();
        // 0x1000: precise data connection state listen flag
        observerRegistry.setValue(dataConnected, (getFlags() & 0x1000) != 0);
    }

    @Override
    protected synchronized void onLastSourceRemoved() {
        super.onLastSourceRemoved();
        observerRegistry.setValue(dataConnected, Boolean.FALSE);
    }

    @Override
    public PhoneStateListener createListener(TelephonyApi state) {
        return new PhoneStateListener() {
            @Override
            public void onPreciseDataConnectionStateChanged(PreciseDataConnectionState dataConnectionState) {
                preciseState.postValue(dataConnectionState);
            }
        };
    }

    @Override
    protected int getListenFlags() {
        return 4096;
    }
}
