/*
 * Publishes signal strength as LiveData that follows whichever telephony API the repository
 * currently provides. Each time that provider emits an API, switchMap builds a fresh
 * SignalStrengthSource around it, and the previous source stops feeding strength.
 */
package pl.rendator.rfcore.signal;

import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalStrengthMonitor {
    /**
     * Also used by SignalStrengthListener as its log tag.
     */
    static final String TAG = "y";

    @Inject
    public SignalStrengthMonitor(TelephonyRepository simRepository, MainThreadDispatcher dispatcher, LiveDataTransformations transform, SignalStore store) {
        // The monitor passes itself into every source it creates.
        strength = Transformations.switchMap(
                simRepository.getProvider(),
                simApi -> new SignalStrengthSource(this, simApi, dispatcher, transform, store));
    }

    public final LiveData<SignalStrength> strength;
}
