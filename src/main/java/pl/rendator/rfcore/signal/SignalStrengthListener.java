/*
 * Telephony callback that passes each non-null SignalStrength reading to its SignalStrengthSource
 * through setValue, after logging it under the monitor's tag.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import app.logging.Log2;

class SignalStrengthListener extends PhoneStateListener {
    final SignalStrengthSource source;

    SignalStrengthListener(SignalStrengthSource source) {
        this.source = source;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Null readings are dropped here, so this listener never hands a null value to the source.
        if (signalStrength == null) return;
        Log2.debug(SignalStrengthMonitor.TAG, "Signal strength obtained: " + signalStrength);
        this.source.setValue(signalStrength);
    }
}
