/*
 * Extends the MCC/MNC WCDMA cell with an Ec/No reading, which is merged on each signal update and
 * added to the JSON output.
 */
package app.wcdma;

import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthWcdma;

import org.json.JSONException;
import org.json.JSONObject;

import app.reflect.Accessor;

public class WcdmaEcNoCellInfo extends WcdmaMccMncCellInfo {
    private int ecNo = CellInfo.UNAVAILABLE;

    public WcdmaEcNoCellInfo(boolean isRegistered, CellType cellType, Accessor reflector) {
        super(isRegistered, cellType, reflector);
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("ecNo", ecNo);
    }

    @Override
    public WcdmaEcNoCellInfo updateFromSignal(CellSignalStrengthWcdma css) {
        // The inherited merge runs first, so dBm and ASU are settled before Ec/No is merged from
        // the same reading through pickKnownInt.
        super.updateFromSignal(css);
        ecNo = pickKnownInt(css.getEcNo(), ecNo);
        return this;
    }

    // copy ctor
    public WcdmaEcNoCellInfo(WcdmaEcNoCellInfo other) {
        // The chain of copy constructors copies all inherited fields before ecNo is copied.
        super(other);
        ecNo = other.ecNo;
    }

    @Override
    public WcdmaEcNoCellInfo clone() {
        return new WcdmaEcNoCellInfo(this);
    }
}
