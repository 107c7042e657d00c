/*
 * An ActiveSignalData for NetworkType2, one per TelephonyApi, that gives its base class a
 * NetworkTypeStateListener bound to itself and asks only for service-state events.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyApi;

class NetworkTypeListenerSource extends ActiveSignalData<NetworkType2> {

    final NetworkTypeSignal signal;

    NetworkTypeListenerSource(NetworkTypeSignal signal, TelephonyApi provider, MainThreadDispatcher dispatcher, LiveDataTransformations mapper, SignalStore store) {
        super(provider, dispatcher, mapper, store);
        this.signal = signal;
    }

    @Override
    protected PhoneStateListener createListener() {
        return new NetworkTypeStateListener(this);
    }

    @Override
    protected int getFlags() {
        // Service-state events only trigger the update; the listener rereads the network type code
        // on each one.
        return PhoneStateListener.LISTEN_SERVICE_STATE;
    }
}
