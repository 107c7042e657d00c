/*
 * Labels Android data-activity codes as None, In, Out, In/Out or Dormant, using a static table
 * that all instances share. Any other code is invalid and formats as N/A, although the raw integer
 * is kept.
 */
package app.signal2;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class TransportDirection extends EnumMeasurement {
    public static final SparseArray<String> DIRECTIONS;

    static {
        DIRECTIONS = new SparseArray<String>(5);
        DIRECTIONS.put(TelephonyManager.DATA_ACTIVITY_NONE, "None");
        DIRECTIONS.put(TelephonyManager.DATA_ACTIVITY_IN, "In");
        DIRECTIONS.put(TelephonyManager.DATA_ACTIVITY_OUT, "Out");
        DIRECTIONS.put(TelephonyManager.DATA_ACTIVITY_INOUT, "In/Out");
        DIRECTIONS.put(TelephonyManager.DATA_ACTIVITY_DORMANT, "Dormant");
    }

    public TransportDirection(String label) {
        super(label, DIRECTIONS);
    }
}
