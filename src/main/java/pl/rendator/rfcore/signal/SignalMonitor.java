/*
 * Keeps one mutable SignalSnapshot current by observing SignalStore signals forever through the
 * dispatcher and writing each value into the snapshot's cell, network or signal part. Setters
 * replace whole parts and restamp the snapshot with the current time. It also owns at most one
 * PhoneStateListener registration on the current TelephonyApi. startListening refreshes the
 * network part and then registers, and unregisterListener removes the registration. A change of
 * TelephonyApi unregisters before switching, so the caller must call startListening again.
 */
package pl.rendator.rfcore.signal;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;

import app.cell.model.CellStrategy;
import app.factories.CellSnapshot;
import app.livedata.MainThreadDispatcher;
import app.location.TimestampedLocation;
import app.logging.Log2;
import app.telephony2.TelephonyApi;
import app.telephony2.TelephonyRepository;

@Singleton
public class SignalMonitor {
    public static final String TAG = "u";
    private final SignalStore store;
    private final SignalSnapshot collector;
    /**
     * The current telephony API; replaced on each repository emission and null until one is
     * available.
     */
    private TelephonyApi telephony;
    /**
     * listening and listener are changed under this object's lock by startListening and
     * unregisterListener.
     */
    private boolean listening;
    private PhoneStateListener listener;
    private final WifiManager wifiManager;

    @Inject
    public SignalMonitor(SignalStore store,
                         TelephonyRepository subscriptions,
                         MainThreadDispatcher dispatcher,
                         WifiManager wifiManager) {
        this.store = store;
        this.wifiManager = wifiManager;
        // Created once and updated in place; getCollector always returns this same instance.
        collector = SignalSnapshot.empty();
        LiveData<TelephonyApi> subscriptionLive = subscriptions.getProvider();
        // Seeded from the current value so refreshSnapshot can work before the observer below
        // first runs.
        telephony = subscriptionLive.getValue();
        dispatcher.observeForever(subscriptionLive, api -> {
            // The old listener is removed from the API it was registered on before that reference
            // is replaced.
            unregisterListener();
            telephony = api;
        });
        // Each cell list rebuilds the JSON array from scratch; a null list leaves the previous
        // cells in place.
        dispatcher.observeForever(store.CELLS.getValue(), cells -> {
            if (cells == null) {
                return;
            }
            JSONArray jsonArray = new JSONArray();
            for (CellStrategy cellInfo : cells) {
                jsonArray.put(cellInfo.toJson());
            }
            collector.getCell().setCells(jsonArray);
        });
        dispatcher.observeForever(store.NETWORK_TYPE.getValue(), networkType -> collector.getNetwork().getNetworkType().setRaw(networkType));
        dispatcher.observeForever(store.SIM_DATA.getValue(), simData -> {
            if (simData == null) {
                return;
            }
            TelephonyState network = collector.getNetwork();
            // Read as TelephonyState.from reads it: the SimData fields hold code, name and country.
            network.getSimCountry().setRaw(simData.simCountryIso);
            network.getSimOperator().store(simData.simOperator, simData.simOperatorName);
        });
        dispatcher.observeForever(store.CONNECTION_STATE.getValue(), connectionState -> collector.getNetwork().getConnectionState().setRaw(connectionState));
        dispatcher.observeForever(store.CONNECTION_TYPE.getValue(), connectionType -> collector.getNetwork().getConnectionType().setRaw(connectionType));
        dispatcher.observeForever(store.VOICE_REGISTRATION_STATE.getValue(), voiceRegistrationState -> collector.getNetwork().getServiceState().setRaw(voiceRegistrationState));
        dispatcher.observeForever(store.APN.getValue(), apn -> collector.getNetwork().getApn().setRaw(apn));
        dispatcher.observeForever(store.STRENGTH.getValue(), strength -> collector.getSignal().getStrength().setRaw(strength));
        // Attached from a task posted on the dispatcher; the direct call records the cell already
        // held when the observer is attached.
        dispatcher.post(() -> {
            store.REGISTERED_CELL.getValue().observeForever(this::recordCellInfo);
            recordCellInfo(store.REGISTERED_CELL.getValue().getValue());
        });
        listening = false;
    }

    /**
     * With no telephony or no listener, only the state is cleared; listener is set to null, so a
     * second call does nothing more.
     */
    public synchronized void unregisterListener() {
        listening = false;
        if (telephony != null && listener != null) {
            telephony.listen2(listener, PhoneStateListener.LISTEN_NONE);
        }
        listener = null;
    }

    /**
     * Returns false without touching the snapshot when there is no telephony. A SecurityException
     * replaces the network part with an empty TelephonyState and also returns false.
     */
    public boolean refreshSnapshot() {
        if (telephony == null) {
            return false;
        }
        try {
            // A null WifiManager passes a null WifiInfo to TelephonyState.from.
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            setNetwork(TelephonyState.from(store, telephony, wifiInfo));
        } catch (SecurityException e) {
            Log2.debug(TAG, "Security exception");
            setNetwork(TelephonyState.create());
            return false;
        }
        return true;
    }

    private void recordCellInfo(CellStrategy info) {
        if (info == null) {
            return;
        }
        CellSnapshot cell = collector.getCell();
        // isGsm and isCdma are set as opposites: a CDMA cell gives false and true, any other
        // technology gives true and false.
        cell.isGsm().setRaw(info.getTechnology() != CellStrategy.Technology.CDMA);
        cell.getLac().setRaw(info.getRssi());
        cell.getCid().setRaw(info.getGlobalCellId());
        cell.getPci().setRaw(info.getSignalLevel());
        cell.getArfcn().setRaw(info.getPci());
        cell.getBsic().setRaw(info.getRsrp());
        cell.getPsc().setRaw(info.getRsrq());
        cell.getBandwidth().setRaw(info.getTac());
        cell.isCdma().setRaw(info.getTechnology() == CellStrategy.Technology.CDMA);
    }

    public SignalSnapshot getCollector() {
        return collector;
    }

    /**
     * Each setter replaces one part and restamps the whole snapshot, so the timestamp marks the
     * latest update of any part.
     */
    public void setLocation(TimestampedLocation location) {
        collector.setLocation(location);
        collector.setTimestamp(System.currentTimeMillis());
    }

    public void setSignal(SignalStrengths signal) {
        collector.setSignal(signal);
        collector.setTimestamp(System.currentTimeMillis());
    }

    public void setNetwork(TelephonyState network) {
        collector.setNetwork(network);
        collector.setTimestamp(System.currentTimeMillis());
    }

    public void setSystem(PowerInteractiveState system) {
        collector.setSystem(system);
        collector.setTimestamp(System.currentTimeMillis());
    }

    public void setTraffic(TrafficStats2 traffic) {
        collector.setTraffic(traffic);
        collector.setTimestamp(System.currentTimeMillis());
    }

    /**
     * Replaces any current registration, refreshes the network part first and then registers;
     * telephony must be non-null here.
     */
    @SuppressLint("MissingPermission")
    public synchronized void startListening(@NonNull PhoneStateListener listener) {
        if (listening) {
            unregisterListener();
        }
        listening = true;
        refreshSnapshot();
        this.listener = listener;
        // Six events are combined into one bit mask for a single registration.
        telephony.listen2(listener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
    }

}
