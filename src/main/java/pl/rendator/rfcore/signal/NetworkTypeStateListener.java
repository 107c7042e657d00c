/*
 * Turns each service-state callback into a NetworkType2 value on its NetworkTypeListenerSource.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import app.logging.Log2;

class NetworkTypeStateListener extends PhoneStateListener {

    final NetworkTypeListenerSource source;

    NetworkTypeStateListener(NetworkTypeListenerSource source) {
        this.source = source;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // The type code comes from the source's TelephonyApi, not from the ServiceState, which
        // only appears in the log line.
        int code = source.getSource().getNetworkType();
        Log2.debug(NetworkTypeSignal.TAG, "Service state changed: " + serviceState.getState() + " on " + code);
        NetworkType2 networkType = NetworkType2.fromCode(code);
        source.setValue(networkType);
    }
}
