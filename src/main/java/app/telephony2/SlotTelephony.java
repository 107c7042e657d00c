/*
 * Targets one SIM slot on platforms without per-subscription manager instances;
 * TelephonyRepository picks this class below Android N. Each query calls a TelephonyManager method
 * by name through ReflectionUtils, passing the slot as an int argument. If that call throws, it
 * logs with the slot and falls back to the inherited DefaultTelephony call on the unbound manager.
 * Data activity, data state and the cell list are not overridden, so they come from the manager
 * without any slot.
 */
package app.telephony2;

import app.reflect.ReflectionUtils;
import app.logging.Log2;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class SlotTelephony extends CellInfoTelephony {

    public static final String TAG = "d";
    /**
     * Holds the constructor's subId argument; it is both written into the listener's mSubId field
     * and passed as the int argument to each reflective call.
     */
    private final int slot;

    public SlotTelephony(TelephonyManager telephonyManager, int subId) {
        super(telephonyManager);
        this.slot = subId;
    }

    @Override
    public void listen2(PhoneStateListener listener, int events) {
        // Binds the listener to the subscription through its hidden mSubId field
        boolean error = !ReflectionUtils.setFieldValue(PhoneStateListener.class, "mSubId", listener, slot);
        // setFieldValue returns true on success. On failure the listener is still registered, then
        // for whatever subscription id its field already held.
        if (error) {
            Log2.debug(TAG, "Error setting mSubId for PhoneStateListener");
        }
        // Registers on the manager directly rather than through super, which makes the same call.
        getTelephonyManager().listen(listener, events);
    }

    @Override
    public String getDeviceSoftwareVersion() {
        try {
            // The result comes back as the requested return type. Any exception thrown by the
            // reflective call leads to the catch, which returns the unbound manager's value.
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getDeviceSoftwareVersion", getTelephonyManager(), int.class, slot, String.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getDeviceSoftwareVersion for slot: " + slot,  e);
            // This fallback answers for the manager's own subscription, so the value is not tied
            // to slot.
            return super.getDeviceSoftwareVersion();
        }
    }

    @Override
    public String getNetworkCountryIso() {
        try {
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getNetworkCountryIsoForSubscription", getTelephonyManager(), int.class, slot, String.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getNetworkCountryIsoForSubscription for slot: " + slot,  e);
            return super.getNetworkCountryIso();
        }
    }

    @Override
    public String getSimOperatorName() {
        try {
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getSimOperatorNameForSubscription", getTelephonyManager(), int.class, slot, String.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getSimOperatorNameForSubscription for slot: " + slot,  e);
            return super.getSimOperatorName();
        }
    }

    @Override
    public String getNetworkOperator() {
        try {
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getNetworkOperatorForSubscription", getTelephonyManager(), int.class, slot, String.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getNetworkOperatorForSubscription for slot: " + slot,  e);
            return super.getNetworkOperator();
        }
    }

    @Override
    public String getSimOperator() {
        try {
            // Same name as the public no-argument method; only the int parameter type selects the
            // per-slot variant.
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getSimOperator", getTelephonyManager(), int.class, slot, String.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getSimOperator for slot: " + slot,  e);
            return super.getSimOperator();
        }
    }


    @Override
    public String getSimCountryIso() {
        try {
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getSimCountryIso", getTelephonyManager(), int.class, slot, String.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getSimCountryIso for slot: " + slot,  e);
            return super.getSimCountryIso();
        }
    }

    @Override
    public int getNetworkType() {
        try {
            // The Integer result is unboxed inside the try, so a null result also throws and falls
            // back to super.getNetworkType().
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getNetworkType", getTelephonyManager(), int.class, slot, Integer.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getNetworkType for slot: " + slot,  e);
            return super.getNetworkType();
        }
    }

    @Override
    public boolean isNetworkRoaming() {
        try {
            // Unboxed the same way as in getNetworkType: a null Boolean falls back to the unbound
            // roaming value.
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "isNetworkRoaming", getTelephonyManager(), int.class, slot, Boolean.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain isNetworkRoaming for slot: " + slot,  e);
            return super.isNetworkRoaming();
        }
    }

    @Override
    public int getCallState() {
        try {
            // A failure here falls back to the unbound call state.
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getCallState", getTelephonyManager(), int.class, slot, Integer.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getCallState for slot " + slot,  e);
            return super.getCallState();
        }
    }

    @Override
    public String getNetworkOperatorName() {
        try {
            return ReflectionUtils.invokeDeclaredMethod(TelephonyManager.class, "getNetworkOperatorName", getTelephonyManager(), int.class, slot, String.class);
        } catch (Exception e) {
            Log2.debug(TAG, "Failed to obtain getNetworkOperatorName for slot: " + slot,  e);
            return super.getNetworkOperatorName();
        }
    }
}
