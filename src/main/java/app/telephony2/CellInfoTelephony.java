/*
 * Adds a real cell list to the default wrapper: getAllCellInfo2 returns the manager's
 * getAllCellInfo result, where DefaultTelephony returns null.
 */
package app.telephony2;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class CellInfoTelephony extends DefaultTelephony {
    public CellInfoTelephony(TelephonyManager telephonyManager) {
        super(telephonyManager);
    }

    @Override
    public List<CellInfo> getAllCellInfo2() {
        return getTelephonyManager().getAllCellInfo();
    }
}
