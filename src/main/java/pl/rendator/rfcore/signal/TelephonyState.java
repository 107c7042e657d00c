/*
 * Captures telephony and connectivity state at one moment as named measurements. from wraps the
 * given TelephonyApi in SafeTelephony and copies device, network, roaming and call and data
 * readings from it. Network type, SIM data, connection state and type, voice registration state
 * and APN come instead from the values currently held by SignalStore entries. The Wi-Fi SSID is
 * filled only for Wi-Fi connections, and toString concatenates every measurement with line breaks
 * between groups.
 */
package pl.rendator.rfcore.signal;

import android.net.wifi.WifiInfo;

import connection.ConnectionKind;
import app.signal2.CachedText;
import app.signal2.CallState;
import app.signal2.ConnectionState;
import app.signal2.DefaultedMeasurement;
import app.signal2.RawMeasurement;
import app.signal2.TextMeasurement;
import app.signal2.TransportDirection;
import app.telephony2.SafeTelephony;
import app.telephony2.TelephonyApi;

public class TelephonyState {
    private final TextMeasurement subscriberId = new TextMeasurement("Subscriber Id");

    private final RawMeasurement<String> deviceId = new RawMeasurement<>("Device Id");
    private final RawMeasurement<String> softwareVersion = new RawMeasurement<>("Device Software Version");

    private final RawMeasurement<String> networkCountry = new RawMeasurement<>("Network Country Iso");
    private final CachedText networkOperator = new CachedText("Network Operator");
    /**
     * The enum-valued measurements default to an UNKNOWN constant, and ssid defaults to an empty
     * string, so unset values print a defined default.
     */
    private final RawMeasurement<NetworkType2> networkType = new DefaultedMeasurement<>("Network Type", null, NetworkType2.UNKNOWN);

    private final RawMeasurement<Boolean> roaming = new RawMeasurement<>("Is Roaming");

    private final RawMeasurement<String> simCountry = new RawMeasurement<>("Sim Country Iso");
    private final CachedText simOperator = new CachedText("Sim Operator");
    private final RawMeasurement<String> line1Number = new RawMeasurement<>("Line 1 Number");

    private final CallState callState = new CallState("Call State");
    private final TransportDirection dataActivity = new TransportDirection("Data Activity");
    private final ConnectionState dataState = new ConnectionState("Data State");

    private final RawMeasurement<connection.ConnectionState> connectionState = new DefaultedMeasurement<>("Connection State", null, connection.ConnectionState.UNKNOWN);
    private final RawMeasurement<ConnectionKind> connectionType = new DefaultedMeasurement<>("Connection Type", null, ConnectionKind.UNKNOWN);
    private final DefaultedMeasurement<String> ssid = new DefaultedMeasurement<>("Ssid", "", "");

    private final RawMeasurement<ServiceState2> serviceState = new DefaultedMeasurement<>("Service State", null, ServiceState2.UNKNOWN);
    private final RawMeasurement<String> apn = new RawMeasurement<>("Apn");

    /**
     * The class declares no constructor, so create and new TelephonyState() build the same empty
     * state.
     */
    public static TelephonyState create() {
        return new TelephonyState();
    }

    public RawMeasurement<String> getApn() {
        return apn;
    }

    /**
     * Call state, data activity and data state are held in typed measurement classes but exposed
     * as RawMeasurement<Integer>, the shape filled by the api's integer getters in from.
     */
    public RawMeasurement<Integer> getCallState() {
        return callState;
    }

    public RawMeasurement<connection.ConnectionState> getConnectionState() {
        return connectionState;
    }

    public RawMeasurement<ConnectionKind> getConnectionType() {
        return connectionType;
    }

    public RawMeasurement<Integer> getDataActivity() {
        return dataActivity;
    }

    public RawMeasurement<Integer> getDataState() {
        return dataState;
    }

    public RawMeasurement<String> getDeviceId() {
        return deviceId;
    }

    public RawMeasurement<Boolean> getRoaming() {
        return roaming;
    }

    public RawMeasurement<String> getNetworkCountry() {
        return networkCountry;
    }

    public CachedText getNetworkOperator() {
        return networkOperator;
    }

    public RawMeasurement<NetworkType2> getNetworkType() {
        return networkType;
    }

    public RawMeasurement<ServiceState2> getServiceState() {
        return serviceState;
    }

    public RawMeasurement<String> getSimCountry() {
        return simCountry;
    }

    public CachedText getSimOperator() {
        return simOperator;
    }

    public RawMeasurement<String> getSsid() {
        return ssid;
    }

    public TextMeasurement getSubscriberId() {
        return subscriberId;
    }

    public String toString() {
        return "" + networkCountry + networkOperator + networkType + roaming + "\n" + subscriberId + deviceId + softwareVersion + "\n" +
                simCountry + simOperator + line1Number + "\n" +
                callState + dataActivity + dataState + "\n" + serviceState + connectionState + connectionType + ssid + apn;
    }

    public static TelephonyState from(SignalStore config, TelephonyApi api, WifiInfo wifiInfo) {
        // Every later api call in this method goes through the SafeTelephony wrapper rather than
        // the caller's instance.
        api = new SafeTelephony(api);
        TelephonyState data = new TelephonyState();
        data.softwareVersion.setRaw(api.getDeviceSoftwareVersion());
        data.networkCountry.setRaw(api.getNetworkCountryIso());
        data.networkOperator.store(api.getNetworkOperator(), api.getNetworkOperatorName());
        data.networkType.setRaw(config.NETWORK_TYPE.getValue().getValue());
        data.roaming.setRaw(api.isNetworkRoaming());
        // SIM details are optional: when SignalStore holds no SimData, the SIM country and
        // operator keep their initial values.
        SimDataSignal.SimData simData = config.SIM_DATA.getValue().getValue();
        if (simData != null) {
            data.simCountry.setRaw(simData.simCountryIso);
            data.simOperator.store(simData.simOperator, simData.simOperatorName);
        }

        data.callState.setRaw(api.getCallState());
        data.dataActivity.setRaw(api.getDataActivity());
        data.dataState.setRaw(api.getDataState());
        data.connectionState.setRaw(config.CONNECTION_STATE.getValue().getValue());
        ConnectionKind ct = config.CONNECTION_TYPE.getValue().getValue();
        data.connectionType.setRaw(ct);
        // The SSID is read only when a WifiInfo was passed and SignalStore reports the connection
        // type as WIFI; otherwise ssid keeps its empty-string default, even when a WifiInfo was
        // supplied.
        if (wifiInfo != null && ct == ConnectionKind.WIFI) {
            data.ssid.setRaw(wifiInfo.getSSID());
        }

        // Service state comes from the voice registration state entry, not from the TelephonyApi.
        data.serviceState.setRaw(config.VOICE_REGISTRATION_STATE.getValue().getValue());
        data.apn.setRaw(config.APN.getValue().getValue());
        return data;
    }
}
