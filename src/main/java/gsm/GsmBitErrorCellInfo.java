/*
 * Adds a bit error rate reading to the GSM operator cell record; updateSignal fills it from
 * CellSignalStrengthGsm after the inherited signal fields, and it is written to JSON under
 * bitErrorRate.
 */
package gsm;

import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;

public class GsmBitErrorCellInfo extends GsmOperatorCellInfo {
    private int bitErrorRate = Integer.MAX_VALUE;

    public GsmBitErrorCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    public GsmBitErrorCellInfo(GsmBitErrorCellInfo other) {
        super(other);
        this.bitErrorRate = other.bitErrorRate;
    }

    @Override
    public GsmBitErrorCellInfo updateSignal(CellSignalStrengthGsm signalStrengthGsm) {
        // The super call fills asuLevel, dbm and timingAdvance first; signalStrengthGsm must be
        // non-null because its getters are called directly.
        super.updateSignal(signalStrengthGsm);
        this.bitErrorRate = pickKnownInt(signalStrengthGsm.getBitErrorRate(), this.bitErrorRate);
        return this;
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("bitErrorRate", this.bitErrorRate);
    }

    @Override
    public GsmBitErrorCellInfo clone() {
        return new GsmBitErrorCellInfo(this);
    }
}
