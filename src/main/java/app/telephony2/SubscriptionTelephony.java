/*
 * Builds the cell-info wrapper around a TelephonyManager bound to one subscription id, so every
 * inherited query answers for that subscription. The binding happens once, in the constructor. The
 * static helper runs before super because its result is the super argument.
 */
package app.telephony2;

import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class SubscriptionTelephony extends CellInfoTelephony {

    public SubscriptionTelephony(TelephonyManager telephonyManager, int subscriptionId) {
        super(forSubscription(telephonyManager, subscriptionId));
    }

    private static TelephonyManager forSubscription(TelephonyManager telephonyManager, int subscriptionId) {
        // -1 is the invalid subscription id: keep the default manager
        if (subscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return telephonyManager;
        }
        // Returns a manager scoped to the id. createForSubscriptionId needs API 24, which
        // TelephonyRepository checks before choosing this class.
        return telephonyManager.createForSubscriptionId(subscriptionId);
    }

}
