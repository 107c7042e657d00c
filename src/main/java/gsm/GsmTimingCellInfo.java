/*
 * Adds timingAdvance to the GSM record; updateSignal reads it from CellSignalStrengthGsm, the copy
 * constructor copies it and it is written under timingAdvance. In the class chain it sits between
 * the channel record and the operator-string record.
 */
package gsm;

import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;

public class GsmTimingCellInfo extends GsmArfcnCellInfo {
    private int timingAdvance = Integer.MAX_VALUE;

    public GsmTimingCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    @Override
    public GsmTimingCellInfo updateSignal(CellSignalStrengthGsm signalStrengthGsm) {
        // GsmArfcnCellInfo does not override updateSignal, so this call goes to GsmCellInfo, which
        // reads asuLevel and dbm first.
        super.updateSignal(signalStrengthGsm);
        this.timingAdvance = pickKnownInt(signalStrengthGsm.getTimingAdvance(), this.timingAdvance);
        return this;
    }

    public GsmTimingCellInfo(GsmTimingCellInfo other) {
        super(other);
        this.timingAdvance = other.timingAdvance;
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("timingAdvance", this.timingAdvance);
    }

    @Override
    public GsmTimingCellInfo clone() {
        return new GsmTimingCellInfo(this);
    }
}
