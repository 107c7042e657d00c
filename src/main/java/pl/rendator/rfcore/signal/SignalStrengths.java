/*
 * Captures one android.telephony.SignalStrength as named measurements for CDMA, EVDO, GSM and LTE,
 * plus an overall strength taken from SignalStore. from fills the CDMA, EVDO and GSM values
 * through public getters and reads the five LTE values from private fields of SignalStrength by
 * reflection. Given null, it leaves everything at its initial value. getPreferredSignal picks one
 * measurement to represent the reading, and toString concatenates all of them.
 */
package pl.rendator.rfcore.signal;

import android.telephony.SignalStrength;

import app.reflect.Accessor;
import app.reflect.ReflectionUtils;
import app.registry.Components;
import app.signal2.Measurement2;
import app.signal2.RatioDb;
import app.signal2.RawMeasurement;
import app.signal2.RssiDbm;
import app.signal2.SnrDb;
import app.signal2.PowerLevelDb;
import app.signal2.RssiIndex;
import app.signal2.SignalQuality;
import app.signal2.ThresholdDb;
import app.signal2.RsrpDbm;
import app.signal2.RsrqDb;
import app.signal2.DefaultedMeasurement;

public class SignalStrengths {
    private final RawMeasurement<Integer> cdmaRssi = new RssiDbm("CDMA RSSI");
    private final Measurement2<Integer, Double> cdmaEcio = new RatioDb("CDMA Ec/Io ");

    private final RawMeasurement<Integer> evdoRssi = new RssiDbm("EVDO RSSI");
    private final RawMeasurement<Integer> evdoEcio = new SnrDb("EVDO Ec/Io");
    private final RawMeasurement<Integer> evdoSnr = new PowerLevelDb("EVDO SNR");

    private final RssiIndex gsmStrength = new RssiIndex("GSM signal strength");
    private final SignalQuality gsmBitErrorRate = new SignalQuality("GSM bit error rate");
    private final RawMeasurement<Boolean> isGsmSignal = new RawMeasurement<>("Is GSM", null);

    private final RssiIndex lteStrength = new RssiIndex("LTE signal strength");
    private final RawMeasurement<Integer> lteRssnr = new ThresholdDb("LTE RSSNR");
    private final RsrpDbm lteRsrp = new RsrpDbm("LTE RSRP");
    private final RsrqDb lteRsrq = new RsrqDb("LTE RSRQ");
    private final RawMeasurement<Integer> lteCqi = new RawMeasurement<>("LTE CQI", "?");

    private final DefaultedMeasurement<Integer> strength = new DefaultedMeasurement<>("Strength", "dBm", Integer.MAX_VALUE);

    /**
     * Private so that instances come only from create or from.
     */
    private SignalStrengths() {
    }

    public static SignalStrengths create() {
        return new SignalStrengths();
    }

    public RawMeasurement<Integer> getCdmaRssi() {
        return cdmaRssi;
    }

    public Measurement2<Integer, Double> getCdmaEcio() {
        return cdmaEcio;
    }

    public RawMeasurement<Integer> getStrength() {
        return strength;
    }

    public RawMeasurement<Integer> getEvdoRssi() {
        return evdoRssi;
    }

    public RawMeasurement<Integer> getEvdoEcio() {
        return evdoEcio;
    }

    public RawMeasurement<Integer> getEvdoSnr() {
        return evdoSnr;
    }

    public SignalQuality getGsmBitErrorRate() {
        return gsmBitErrorRate;
    }

    public RssiIndex getGsmStrength() {
        return gsmStrength;
    }

    public RawMeasurement<Boolean> isGsm() {
        return isGsmSignal;
    }

    public RawMeasurement<Integer> getLteCqi() {
        return lteCqi;
    }

    public RsrpDbm getLteRsrp() {
        return lteRsrp;
    }

    public RsrqDb getLteRsrq() {
        return lteRsrq;
    }

    public RawMeasurement<Integer> getLteRssnr() {
        return lteRssnr;
    }

    public RssiIndex getLteStrength() {
        return lteStrength;
    }

    /**
     * Picks by priority: the overall strength if valid; for a GSM reading, LTE RSRP if valid,
     * otherwise GSM strength; otherwise whichever of CDMA and EVDO RSSI is valid, and when both
     * are valid, the one with the lower raw value. Example: CDMA -95 and EVDO -80 return CDMA
     * because -95 < -80. When CDMA is invalid, EVDO is returned without checking its own validity.
     */
    public Measurement2<Integer, Integer> getPreferredSignal() {
        if (!strength.isInvalid()) {
            return strength;
        }

        // getRaw is reached only after isInvalid returns false, and only a true value takes the
        // LTE/GSM branch; a false or invalid flag falls through to CDMA/EVDO.
        if (!isGsmSignal.isInvalid() && isGsmSignal.getRaw()) {
            if (!lteRsrp.isInvalid()) {
                return lteRsrp;
            }

            return gsmStrength;
        }

        if (cdmaRssi.isInvalid()) {
            return evdoRssi;
        }

        if (evdoRssi.isInvalid()) {
            return cdmaRssi;
        }

        if (cdmaRssi.getRaw() < evdoRssi.getRaw()) {
            return cdmaRssi;
        }

        return evdoRssi;
    }

    @Override
    public String toString() {
        return "" + cdmaRssi + cdmaEcio + evdoRssi + evdoEcio + evdoSnr +
                gsmStrength + gsmBitErrorRate + isGsmSignal + lteStrength + lteRsrp + lteRsrq + lteRssnr + lteCqi +
                strength;
    }

    public static SignalStrengths from(SignalStrength signalStrength, SignalStore signalStore) {
        SignalStrengths rf = new SignalStrengths();
        if (signalStrength == null) {
            return rf;
        }

        rf.cdmaRssi.setRaw(signalStrength.getCdmaDbm());
        rf.cdmaEcio.setRaw(signalStrength.getCdmaEcio());
        rf.evdoRssi.setRaw(signalStrength.getEvdoDbm());
        rf.evdoEcio.setRaw(signalStrength.getEvdoEcio());
        rf.evdoSnr.setRaw(signalStrength.getEvdoSnr());
        rf.gsmStrength.setRaw(signalStrength.getGsmSignalStrength());
        rf.gsmBitErrorRate.setRaw(signalStrength.getGsmBitErrorRate());
        rf.isGsmSignal.setRaw(signalStrength.isGsm());
        // Each LTE value is looked up by its private field name on SignalStrength through the
        // accessor and read with ReflectionUtils, so these names must match the fields of the
        // platform class.
        Accessor accessor = Components.component.accessor();
        rf.lteCqi.setRaw(ReflectionUtils.getFieldIntValue(accessor.findField(SignalStrength.class, "mLteCqi"), signalStrength));
        rf.lteRssnr.setRaw(ReflectionUtils.getFieldIntValue(accessor.findField(SignalStrength.class, "mLteRssnr"), signalStrength));
        rf.lteRsrq.setRaw(ReflectionUtils.getFieldIntValue(accessor.findField(SignalStrength.class, "mLteRsrq"), signalStrength));
        rf.lteRsrp.setRaw(ReflectionUtils.getFieldIntValue(accessor.findField(SignalStrength.class, "mLteRsrp"), signalStrength));
        // The overall strength does not come from signalStrength but from the value held in
        // SignalStore's STRENGTH entry at the time of the call.
        rf.strength.setRaw(signalStore.STRENGTH.getValue().getValue());
        // mLteSignalStrength is a field like the four above.
        rf.lteStrength.setRaw(ReflectionUtils.getFieldIntValue(accessor.findField(SignalStrength.class, "mLteSignalStrength"), signalStrength));
        return rf;
    }
}
