/*
 * Checks that ConnectionKind.fromValue and ConnectionState.fromValue turn Android
 * ConnectivityManager and TelephonyManager codes into enum constants. Codes without a constant
 * fall back to UNKNOWN, and fromValue inverts each constant's value field.
 */
package connection;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;

public class ConnectionKindTest {

    @Test
    public void androidCodesGiveTheirKindAndStateAndStoredValuesReadBack() {
        assertEquals(ConnectionKind.MOBILE, ConnectionKind.fromValue(ConnectivityManager.TYPE_MOBILE));
        assertEquals(ConnectionKind.WIFI, ConnectionKind.fromValue(ConnectivityManager.TYPE_WIFI));
        assertEquals(ConnectionKind.ETHERNET, ConnectionKind.fromValue(ConnectivityManager.TYPE_ETHERNET));
        assertEquals(ConnectionKind.BLUETOOTH, ConnectionKind.fromValue(ConnectivityManager.TYPE_BLUETOOTH));
        // TYPE_NONE and codes with no kind
        assertEquals(ConnectionKind.UNKNOWN, ConnectionKind.fromValue(-1));
        // 99 matches no kind, so it maps to UNKNOWN just as -1 does.
        assertEquals(ConnectionKind.UNKNOWN, ConnectionKind.fromValue(99));

        assertEquals(ConnectionState.CONNECTED, ConnectionState.fromValue(TelephonyManager.DATA_CONNECTED));
        assertEquals(ConnectionState.DISCONNECTED, ConnectionState.fromValue(TelephonyManager.DATA_DISCONNECTED));
        // An unmatched state code falls back to UNKNOWN the same way.
        assertEquals(ConnectionState.UNKNOWN, ConnectionState.fromValue(99));

        // The databases store value and read it back with fromValue.
        for (ConnectionKind kind : ConnectionKind.values()) {
            // Every constant, UNKNOWN included, needs a value distinct from the others' for this
            // round trip to hold.
            assertEquals(kind, ConnectionKind.fromValue(kind.value));
        }
        for (ConnectionState state : ConnectionState.values()) {
            assertEquals(state, ConnectionState.fromValue(state.value));
        }
    }
}
