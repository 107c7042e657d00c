/*
 * Implements TelephonyApi by passing each call straight to one TelephonyManager, so results come
 * from whatever subscription that manager already targets. Subclasses keep this forwarding and
 * replace single methods. TelephonyRepository uses this class directly when no slot is set.
 * getAllCellInfo2 returns null here and is overridden in CellInfoTelephony.
 */
package app.telephony2;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

class DefaultTelephony implements TelephonyApi {

    /**
     * Subclasses reach it only through getTelephonyManager(); SubscriptionTelephony passes a
     * manager already bound to a subscription.
     */
    private final TelephonyManager telephonyManager;

    public DefaultTelephony(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void listen2(PhoneStateListener listener, int events) {
        telephonyManager.listen(listener, events);
    }

    @Override
    public String getDeviceSoftwareVersion() {
        return telephonyManager.getDeviceSoftwareVersion();
    }

    @Override
    public String getNetworkCountryIso() {
        return telephonyManager.getNetworkCountryIso();
    }

    @Override
    public int getDataActivity() {
        return telephonyManager.getDataActivity();
    }

    @Override
    public String getSimOperatorName() {
        return telephonyManager.getSimOperatorName();
    }

    @Override
    public String getNetworkOperator() {
        return telephonyManager.getNetworkOperator();
    }

    @Override
    public String getSimOperator() {
        return telephonyManager.getSimOperator();
    }

    @Override
    public String getSimCountryIso() {
        return telephonyManager.getSimCountryIso();
    }

    @Override
    public int getNetworkType() {
        return telephonyManager.getNetworkType();
    }

    @Override
    public int getDataState() {
        return telephonyManager.getDataState();
    }

    @Override
    public boolean isNetworkRoaming() {
        return telephonyManager.isNetworkRoaming();
    }

    @Override
    public int getCallState() {
        return telephonyManager.getCallState();
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    @Override
    public String getNetworkOperatorName() {
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * No cell list at this level, so callers get null; CellInfoTelephony and its subclasses return
     * the manager's real list.
     */
    @Override
    public List<CellInfo> getAllCellInfo2() {
        return null;
    }
}
