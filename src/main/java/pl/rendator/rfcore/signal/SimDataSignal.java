package pl.rendator.rfcore.signal;

import androidx.lifecycle.LiveData;

import app.livedata.LiveDataTransformations;
import app.telephony2.TelephonyRepository;

import javax.inject.Inject;

public class SimDataSignal {

    public static class SimData {
        public final String operatorName;
        public final String simCountry;
        public final String simSerial;

        public SimData(String operatorName, String simCountry, String simSerial) {
            this.operatorName = operatorName;
            this.simCountry = simCountry;
            this.simSerial = simSerial;
        }
    }
    /**
     * Emitted while the repository has no telephony API, so the mapped stream gives a SimData with
     * all fields null rather than null itself.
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

        // Registering in the constructor means the signal reaches the store as soon as this object
        // is injected.
        store.registerSignal(store.SIM_DATA, signalData);
    }
}
