/*
 * Labels Android call-state codes as Idle, Off-hook or Ringing. A code missing from the shared
 * static table counts as invalid and is shown as N/A.
 */
package app.signal2;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class CallState extends EnumMeasurement {
    public static final SparseArray<String> CALL_STATES;

    static {
        CALL_STATES = new SparseArray<>(3);
        CALL_STATES.put(TelephonyManager.CALL_STATE_IDLE, "Idle");
        CALL_STATES.put(TelephonyManager.CALL_STATE_OFFHOOK, "Off-hook");
        CALL_STATES.put(TelephonyManager.CALL_STATE_RINGING, "Ringing");
    }


    public CallState(String label) {
        super(label, CALL_STATES);
    }
}
