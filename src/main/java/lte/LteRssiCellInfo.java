/*
 * Adds an rssi reading from CellSignalStrengthLte to the LTE bandwidth record; updateSignal reads
 * it after the parents' signal fields, and it is written under rssi.
 */
package lte;

import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;

public class LteRssiCellInfo extends LteBandwidthCellInfo {
    private int rssi = Integer.MAX_VALUE;

    public LteRssiCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    public LteRssiCellInfo(LteRssiCellInfo other) {
        super(other);
        this.rssi = other.rssi;
    }

    @Override
    public LteRssiCellInfo updateSignal(CellSignalStrengthLte signalStrengthLte) {
        // The parent chain reads asuLevel, dbm, timingAdvance, cqi, rsrp, rsrq and rssnr before
        // rssi.
        super.updateSignal(signalStrengthLte);
        this.rssi = pickKnownInt(signalStrengthLte.getRssi(), this.rssi);

        return this;
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("rssi", this.rssi);
    }

    @Override
    public LteRssiCellInfo clone() {
        return new LteRssiCellInfo(this);
    }
}
