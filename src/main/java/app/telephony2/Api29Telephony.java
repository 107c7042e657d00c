/*
 * On API 29 and above, forwards cell info refresh requests to the manager's requestCellInfoUpdate,
 * which delivers results to the callback on the given executor.
 */
package app.telephony2;

import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

public class Api29Telephony extends SubscriptionTelephony {

    public Api29Telephony(TelephonyManager telephonyManager, int subscriptionId) {
        super(telephonyManager, subscriptionId);
    }

    @Override
    public void requestCellInfoUpdate2(Executor executor, TelephonyManager.CellInfoCallback cellInfoCallback) {
        getTelephonyManager().requestCellInfoUpdate(executor, cellInfoCallback);
    }
}
