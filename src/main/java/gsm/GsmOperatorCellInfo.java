/*
 * Adds string forms of mcc and mnc to the GSM record. updateIdentity reads them with getMccString
 * and getMncString after the inherited numeric identity fields and channel values are set.
 */
package gsm;

import android.telephony.CellIdentityGsm;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;

public class GsmOperatorCellInfo extends GsmTimingCellInfo {
    /**
     * These start as null rather than the Integer.MAX_VALUE marker used for the int fields.
     */
    private String mccString;
    private String mncString;

    public GsmOperatorCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    public GsmOperatorCellInfo(GsmOperatorCellInfo other) {
        super(other);
        this.mccString = other.mccString;
        this.mncString = other.mncString;
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        // With org.json, putting a null value removes the key, so a string that was never set is
        // left out of the output instead of being written as null.
        json.put("mccString", this.mccString);
        json.put("mncString", this.mncString);
    }

    @Override
    public GsmOperatorCellInfo clone() {
        return new GsmOperatorCellInfo(this);
    }

    @Override
    public GsmOperatorCellInfo updateIdentity(CellIdentityGsm cellIdentityGsm) {
        super.updateIdentity(cellIdentityGsm);
        // pickKnownString receives the fresh string first and the stored one second, in the same
        // order as the pickKnownInt calls in the parents.
        this.mccString = pickKnownString(cellIdentityGsm.getMccString(), this.mccString);
        this.mncString = pickKnownString(cellIdentityGsm.getMncString(), this.mncString);

        return this;
    }
}
