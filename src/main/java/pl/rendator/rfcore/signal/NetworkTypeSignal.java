/*
 * Builds the app-wide network type signal and registers it in SignalStore under NETWORK_TYPE. A
 * base type, fed by a NetworkTypeListenerSource for the current TelephonyApi, passes through two
 * overrides. One reports NR_NSA when the type is LTE or LTE_CA and the NR state from DATA_NR_STATE
 * is CONNECTED. The other reports NR_NSA when any cell in the cell list is dual-connectivity. A
 * MediatorLiveData observes the base and both overrides and takes the first NR result in that
 * order, else the base type, and logs which input decided it.
 */
package pl.rendator.rfcore.signal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.cell.model.CellStrategy;
import app.cell.source.CellListSource;
import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import scoring.ResultGrader;
import app.telephony2.TelephonyRepository;

@Singleton
public class NetworkTypeSignal {

    static final String TAG = "n";

    /**
     * Membership test behind every NR and LTE check here.
     */
    private final ResultGrader valueMatcher;

    @NonNull
    private final LiveData<NetworkType2> networkTypeSource;
    @NonNull
    private final MediatorLiveData<NetworkType2> networkType;

    @Inject
    public NetworkTypeSignal(TelephonyRepository repository,
                             SignalStore store,
                             ResultGrader valueMatcher,
                             CellListSource cellInfoSource,
                             MainThreadDispatcher dispatcher,
                             LiveDataTransformations mapper) {
        this.valueMatcher = valueMatcher;
        // switchMap drops the listener source of the previous TelephonyApi and builds a new one
        // each time the repository emits.
        networkTypeSource = Transformations.switchMap(repository.getProvider(), api -> new NetworkTypeListenerSource(this, api, dispatcher, mapper, store));
        LiveData<NetworkType2> nrNsaSource = withNrNsaOverride(networkTypeSource, store.DATA_NR_STATE.getValue());
        LiveData<NetworkType2> dataServiceSource = withDataServiceOverride(networkTypeSource, cellInfoSource.getCells());
        networkType = new MediatorLiveData<>();
        // One observer serves all three inputs; whichever one changes, it recomputes from the
        // current value of each.
        Observer<NetworkType2> observer = new Observer<NetworkType2>() {

            @Override
            public void onChanged(NetworkType2 value) {
                NetworkType2 resolved = resolve();
                // Enum identity comparison; an unchanged result is not set again, so observers of
                // NETWORK_TYPE are notified only on a real change.
                if (resolved != networkType.getValue()) {
                    networkType.setValue(resolved);
                }
            }

            // Example: base LTE with DATA_NR_STATE CONNECTED gives NR_NSA from the first branch;
            // base LTE with no CONNECTED state but a dual-connectivity cell gives NR_NSA from the
            // second; otherwise the base type stands.
            private NetworkType2 resolve() {
                if (isNr(nrNsaSource.getValue())) {
                    return logReason("DataNrState", nrNsaSource.getValue());
                }
                if (isNr(dataServiceSource.getValue())) {
                    return logReason("CellStrategy", dataServiceSource.getValue());
                }
                return logReason("DataConnectionState", networkTypeSource.getValue());
            }

            private NetworkType2 logReason(String reason, NetworkType2 type) {
                Log2.debug(TAG, "Network type is " + type + " because of " + reason);
                return type;
            }
        };
        networkType.addSource(networkTypeSource, observer);
        networkType.addSource(nrNsaSource, observer);
        networkType.addSource(dataServiceSource, observer);
        store.registerSignal(store.NETWORK_TYPE, networkType);
    }

    /**
     * Returns a source that mirrors the given type, except that LTE or LTE_CA becomes NR_NSA while
     * the NR state is CONNECTED.
     */
    private LiveData<NetworkType2> withNrNsaOverride(LiveData<NetworkType2> source, LiveData<NrRestrictionState> registrationSignal) {
        UnknownDefaultLiveData networkType = new UnknownDefaultLiveData();
        Observer<Object> observer = new Observer<Object>() {

            @Override
            public void onChanged(Object o) {
                // Both inputs are reread on every change, so an NR state update re-evaluates the
                // latest type and the other way round.
                NetworkType2 networkType2 = source.getValue();
                networkType.setValue(matchesNrNsa(networkType2, registrationSignal.getValue()) ? NetworkType2.NR_NSA : networkType2);
            }

            @SuppressWarnings("RedundantIfStatement")
            private boolean matchesNrNsa(NetworkType2 type, NrRestrictionState state) {
                if (!isLte(type)) {
                    return false;
                }
                if (isConnected(state)) {
                    return true;
                }
                return false;
            }

            private boolean isLte(NetworkType2 type) {
                return valueMatcher.contains(type, NetworkType2.LTE, NetworkType2.LTE_CA);
            }

            private boolean isConnected(NrRestrictionState state) {
                return valueMatcher.contains(state, NrRestrictionState.CONNECTED);
            }

        };
        networkType.addSource(source, observer);
        networkType.addSource(registrationSignal, observer);
        return networkType;
    }

    private boolean isNr(NetworkType2 networkType) {
        return valueMatcher.contains(networkType, NetworkType2.NR, NetworkType2.NR_NSA);
    }

    /**
     * Mirrors the given type but reports NR_NSA while the cell list holds at least one
     * dual-connectivity cell; a null or empty list leaves the type unchanged.
     */
    private LiveData<NetworkType2> withDataServiceOverride(LiveData<NetworkType2> source,
                                                           LiveData<List<CellStrategy>> cellSource) {
        UnknownDefaultLiveData networkType = new UnknownDefaultLiveData();
        Observer<Object> observer = new Observer<Object>() {

            @Override
            public void onChanged(Object o) {
                networkType.setValue(hasDualConnectivity(cellSource.getValue()) ? NetworkType2.NR_NSA : source.getValue());
            }

            private boolean hasDualConnectivity(List<CellStrategy> infos) {
                if (infos == null) {
                    return false;
                }
                for (CellStrategy cellInfo : infos) {
                    if (cellInfo.isDualConnectivity()) {
                        return true;
                    }
                }
                return false;
            }

        };
        networkType.addSource(source, observer);

        networkType.addSource(cellSource, observer);
        return networkType;
    }

    /**
     * A MediatorLiveData whose getValue reports UNKNOWN until setValue runs after the latest
     * activation, so resolve never sees a value left over from before the sources were last
     * plugged.
     */
    private class UnknownDefaultLiveData extends MediatorLiveData<NetworkType2> {

        private boolean unset = true;

        public UnknownDefaultLiveData() {
        }

        @Override
        protected void onActive() {
            // Reset before the sources are plugged: a value they set during activation is current.
            unset = true;
            super.onActive();
        }

        @Override
        protected void onInactive() {
            // Clearing the flag on deactivation makes a read while detached return UNKNOWN, not a
            // value its sources no longer update.
            unset = true;
            super.onInactive();
        }

        @Nullable
        @Override
        public NetworkType2 getValue() {
            if (unset) {
                return NetworkType2.UNKNOWN;
            }
            return super.getValue();
        }

        @Override
        public void setValue(NetworkType2 value) {
            unset = false;
            super.setValue(value);
        }
    }

}
