/*
 * Extends the bit error rate record with an rssi reading; updateSignal reads it from
 * CellSignalStrengthGsm, and it is written to JSON under rssi.
 */
package gsm;

import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;

public class GsmRssiCellInfo extends GsmBitErrorCellInfo {
    private int rssi = Integer.MAX_VALUE;

    public GsmRssiCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    public GsmRssiCellInfo(GsmRssiCellInfo other) {
        super(other);
        this.rssi = other.rssi;
    }

    @Override
    public GsmRssiCellInfo updateSignal(CellSignalStrengthGsm signalStrengthGsm) {
        // The parent chain fills asuLevel, dbm, timingAdvance and bitErrorRate before rssi is
        // read.
        super.updateSignal(signalStrengthGsm);
        this.rssi = pickKnownInt(signalStrengthGsm.getRssi(), this.rssi);
        return this;
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("rssi", this.rssi);
    }

    @Override
    public GsmRssiCellInfo clone() {
        return new GsmRssiCellInfo(this);
    }
}
