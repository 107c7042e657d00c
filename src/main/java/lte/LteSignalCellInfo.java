/*
 * Adds cqi, rsrp, rsrq and rssnr readings from CellSignalStrengthLte to the LTE record, on top of
 * the earfcn level. updateSignal reads them after LteCellInfo's signal fields, because
 * LteEarfcnCellInfo does not override updateSignal. The copy constructor, clone and addJsonFields
 * carry all four values.
 */
package lte;

import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;

public class LteSignalCellInfo extends LteEarfcnCellInfo {
    /**
     * Each of these starts at the Integer.MAX_VALUE marker, like the base fields.
     */
    private int cqi = Integer.MAX_VALUE;
    private int rsrp = Integer.MAX_VALUE;
    private int rsrq = Integer.MAX_VALUE;
    private int rssnr = Integer.MAX_VALUE;

    public LteSignalCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    @Override
    public LteSignalCellInfo updateSignal(CellSignalStrengthLte signalStrengthLte) {
        // The four readings are independent of each other; each is paired with its stored value as
        // the second pickKnownInt argument.
        super.updateSignal(signalStrengthLte);
        this.cqi = pickKnownInt(signalStrengthLte.getCqi(), this.cqi);
        this.rsrp = pickKnownInt(signalStrengthLte.getRsrp(), this.rsrp);
        this.rsrq = pickKnownInt(signalStrengthLte.getRsrq(), this.rsrq);
        this.rssnr = pickKnownInt(signalStrengthLte.getRssnr(), this.rssnr);

        return this;
    }


    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("cqi", this.cqi);
        json.put("rsrp", this.rsrp);
        json.put("rsrq", this.rsrq);
        json.put("rssnr", this.rssnr);
    }

    @Override
    public LteSignalCellInfo clone() {
        return new LteSignalCellInfo(this);
    }

    public LteSignalCellInfo(LteSignalCellInfo other) {
        super(other);
        this.cqi = other.cqi;
        this.rsrp = other.rsrp;
        this.rsrq = other.rsrq;
        this.rssnr = other.rssnr;
    }
}
