/*
 * Decorates another TelephonyApi so that no exception from it reaches the caller. Each call is
 * forwarded to the delegate inside a try, and on any Exception only the message is logged and a
 * fixed fallback is returned. TelephonyRepository wraps every provider it builds in this class.
 * Consumers therefore receive null for strings and lists, -1 for int values and false for roaming
 * whenever the delegate throws, for example a SecurityException.
 */
package app.telephony2;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Executor;

import app.logging.Log2;

public class SafeTelephony implements TelephonyApi {

    private static final String TAG = "g";

    /**
     * The implementation chosen by TelephonyRepository; it is set once and never replaced.
     */
    private final TelephonyApi delegate;

    public SafeTelephony(TelephonyApi delegate) {
        this.delegate = delegate;
    }

    @Override
    public void listen2(PhoneStateListener listener, int events) {
        try {
            delegate.listen2(listener, events);
        } catch (Exception e) {
            // The caller gets no indication that registration failed, and the log carries only the
            // message, not the stack trace.
            Log2.info(TAG, "Error calling listen " + e.getMessage());
        }
    }

    @Override
    public String getDeviceSoftwareVersion() {
        try {
            return delegate.getDeviceSoftwareVersion();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getDeviceSoftwareVersion " + e.getMessage());
            // null stands for a failed call here and in every other String method, so callers must
            // check for it before use.
            return null;
        }
    }

    @Override
    public String getNetworkCountryIso() {
        try {
            return delegate.getNetworkCountryIso();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getNetworkCountryIso " + e.getMessage());
            return null;
        }
    }

    @Override
    public int getDataActivity() {
        try {
            return delegate.getDataActivity();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getDataActivity " + e.getMessage());
            // On failure every int method here returns -1, so callers cannot tell a failed call
            // from a platform result that is itself -1.
            return -1;
        }
    }

    @Override
    public String getSimOperatorName() {
        try {
            return delegate.getSimOperatorName();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getSimOperatorName " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getNetworkOperator() {
        try {
            return delegate.getNetworkOperator();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getNetworkOperator " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getSimOperator() {
        try {
            return delegate.getSimOperator();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getSimOperator " + e.getMessage());
            return null;
        }
    }

    @Override
    public List<CellInfo> getAllCellInfo2() {
        try {
            return delegate.getAllCellInfo2();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getAllCellInfo " + e.getMessage());
            // DefaultTelephony's null result passes through unchanged, so null here means either
            // no cell list support or a failed call.
            return null;
        }
    }

    @Override
    public String getSimCountryIso() {
        try {
            return delegate.getSimCountryIso();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getSimCountryIso " + e.getMessage());
            return null;
        }
    }

    @Override
    public int getNetworkType() {
        try {
            return delegate.getNetworkType();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getNetworkType " + e.getMessage());
            return -1;
        }
    }

    @Override
    public int getDataState() {
        try {
            return delegate.getDataState();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getDataState " + e.getMessage());
            return -1;
        }
    }

    @Override
    public boolean isNetworkRoaming() {
        try {
            return delegate.isNetworkRoaming();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling isNetworkRoaming " + e.getMessage());
            // A false on failure cannot be told apart from a real not-roaming answer.
            return false;
        }
    }

    @Override
    public int getCallState() {
        try {
            return delegate.getCallState();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getCallState " + e.getMessage());
            return -1;
        }
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        // Not wrapped, because it only returns the delegate's stored manager; calls made on that
        // manager directly bypass this class's exception handling.
        return delegate.getTelephonyManager();
    }

    @Override
    public String getNetworkOperatorName() {
        try {
            return delegate.getNetworkOperatorName();
        } catch (Exception e) {
            Log2.info(TAG, "Error calling getNetworkOperatorName" + e.getMessage());
            return null;
        }
    }

    @Override
    public void requestCellInfoUpdate2(Executor executor, TelephonyManager.CellInfoCallback cellInfoCallback) {
        try {
            delegate.requestCellInfoUpdate2(executor, cellInfoCallback);
        } catch (Exception e) {
            // As with listen2, a failure is only logged, and the caller receives no notice of it
            // through this wrapper.
            Log2.info(TAG, "Error calling requestCellInfoUpdate " + e.getMessage());
        }
    }
}
