/*
 * ActiveSignalData subclass for signal strength. It supplies two hooks: a SignalStrengthListener
 * that pushes readings back into this source, and the PhoneStateListener flag for signal-strength
 * events. The telephony API, dispatcher, transformations and store all go to the base class.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyApi;

class SignalStrengthSource extends ActiveSignalData<SignalStrength> {
    final SignalStrengthMonitor monitor;

    SignalStrengthSource(SignalStrengthMonitor monitor, TelephonyApi simApi, MainThreadDispatcher dispatcher, LiveDataTransformations transform, SignalStore store) {
        super(simApi, dispatcher, transform, store);
        this.monitor = monitor;
    }

    @Override
    protected PhoneStateListener createListener() {
        // The listener holds this source and calls setValue on it for each non-null reading.
        return new SignalStrengthListener(this);
    }

    @Override
    protected int getFlags() {
        return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
    }
}
