/*
 * Labels Android mobile-data connection codes as Disconnected, Connecting, Connected or Suspended,
 * using a static table that all instances share. A code not in the table is invalid and formats as
 * N/A, although the raw number is still kept.
 */
package app.signal2;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class ConnectionState extends EnumMeasurement {
    public static final SparseArray<String> CONNECTION_STATES;

    static {
        CONNECTION_STATES = new SparseArray<>(4);
        CONNECTION_STATES.put(TelephonyManager.DATA_DISCONNECTED, "Disconnected");
        CONNECTION_STATES.put(TelephonyManager.DATA_CONNECTING, "Connecting");
        CONNECTION_STATES.put(TelephonyManager.DATA_CONNECTED, "Connected");
        CONNECTION_STATES.put(TelephonyManager.DATA_SUSPENDED, "Suspended");
    }

    public ConnectionState(String label) {
        super(label, CONNECTION_STATES);
    }

}
