/*
 * Turns each telephony API emitted by the repository into a SimData snapshot of the operator code,
 * operator name and country ISO. The result goes through transform.mapOnDispatcher, and the
 * resulting LiveData is registered with the SignalStore under its SIM_DATA key.
 */
package pl.rendator.rfcore.signal;

import androidx.lifecycle.LiveData;

import app.livedata.LiveDataTransformations;
import app.telephony2.TelephonyRepository;

import javax.inject.Inject;

public class SimDataSignal {

    public static class SimData {
        public final String simOperator;
        public final String simOperatorName;
        public final String simCountryIso;

        public SimData(String simOperator, String simOperatorName, String simCountryIso) {
            this.simOperator = simOperator;
            this.simOperatorName = simOperatorName;
            this.simCountryIso = simCountryIso;
        }
    }
    /**
     * Returned when the provider emits a null API; all three fields are null.
     */
    public static final SimData EMPTY_DATA = new SimData(null, null, null);
    private final LiveData<SimData> signalData;

    @Inject
    public SimDataSignal(TelephonyRepository simRepository, SignalStore store, LiveDataTransformations transform) {
        this.signalData = transform.mapOnDispatcher(
                simRepository.getProvider(),
                api -> api == null ? EMPTY_DATA : new SimData(
                        api.getSimOperator(),
                        api.getSimOperatorName(),
                        api.getSimCountryIso()
                )
        );

        // Registration happens in the constructor, so the signal is in the store as soon as this
        // object exists.
        store.registerSignal(store.SIM_DATA, signalData);
    }
}
