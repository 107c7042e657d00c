/*
 * An ActiveSignalData for ServiceState bound to one TelephonyApi; it gives its base class a
 * ServiceStateListener that writes into this source, and it listens only for service-state
 * changes.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyApi;

class ServiceStateSource extends ActiveSignalData<ServiceState> {

    final ServiceStateSignal signal;

    ServiceStateSource(ServiceStateSignal signal, TelephonyApi provider, MainThreadDispatcher dispatcher, LiveDataTransformations mapper, SignalStore store) {
        super(provider, dispatcher, mapper, store);
        this.signal = signal;
    }

    @Override
    protected PhoneStateListener createListener() {
        return new ServiceStateListener(this);
    }

    @Override
    protected int getFlags() {
        // Only service-state events are requested, matching the one callback that
        // ServiceStateListener overrides.
        return PhoneStateListener.LISTEN_SERVICE_STATE;
    }

}
