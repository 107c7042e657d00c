/*
 * Common contract for the telephony wrappers, mirroring TelephonyManager queries. One object can
 * stand for the default manager, a subscription-bound manager or slot-based reflection.
 * TelephonyRepository chooses the implementation and hands each one out wrapped in SafeTelephony.
 */
package app.telephony2;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Executor;

public interface TelephonyApi {

    void listen2(PhoneStateListener listener, int events);

    String getDeviceSoftwareVersion();

    String getNetworkCountryIso();

    int getDataActivity();

    String getSimOperatorName();

    String getNetworkOperator();

    String getSimOperator();

    List<CellInfo> getAllCellInfo2();

    String getSimCountryIso();

    int getNetworkType();

    int getDataState();

    boolean isNetworkRoaming();

    int getCallState();

    TelephonyManager getTelephonyManager();

    String getNetworkOperatorName();

    /**
     * A no-op by default, so the callback is never invoked unless an implementation such as
     * Api29Telephony overrides this method.
     */
    default void requestCellInfoUpdate2(Executor executor, TelephonyManager.CellInfoCallback callback) {
    }
}
