/*
 * Forwards each non-null ServiceState from the platform callback to its ServiceStateSource as the
 * new value.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import app.logging.Log2;

class ServiceStateListener extends PhoneStateListener {

    final ServiceStateSource source;

    ServiceStateListener(ServiceStateSource source) {
        this.source = source;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // A null callback argument is dropped, so the source keeps its last state.
        if (serviceState == null) {
            return;
        }
        Log2.debug(ServiceStateSignal.TAG, "Service state obtained: " + serviceState);
        source.setValue(serviceState);
    }

}
