package connection;

import android.telephony.TelephonyManager;

/**
 * State of the active network connection, named as android.net.NetworkInfo.State names it. Each
 * value carries the matching TelephonyManager DATA_* code, which is what the databases store.
 */
public enum ConnectionState {
    CONNECTING(TelephonyManager.DATA_CONNECTING),
    CONNECTED(TelephonyManager.DATA_CONNECTED),
    SUSPENDED(TelephonyManager.DATA_SUSPENDED),
    DISCONNECTING(TelephonyManager.DATA_DISCONNECTING),
    DISCONNECTED(TelephonyManager.DATA_DISCONNECTED),
    UNKNOWN(TelephonyManager.DATA_UNKNOWN);

    public final int value;

    ConnectionState(int value) {
        this.value = value;
    }

    /**
     * A code with no state gives UNKNOWN.
     */
    public static ConnectionState fromValue(int value) {
        for (ConnectionState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
