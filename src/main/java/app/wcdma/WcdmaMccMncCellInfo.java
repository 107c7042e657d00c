/*
 * Adds the string forms of MCC and MNC to the UARFCN WCDMA cell. They are merged after the
 * inherited identity fields on each identity update and written to JSON as mccString and
 * mncString. Unlike the int fields, both start as null rather than UNAVAILABLE.
 */
package app.wcdma;

import android.telephony.CellIdentityWcdma;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;
import app.reflect.Accessor;

public class WcdmaMccMncCellInfo extends WcdmaUarfcnCellInfo {
    private String mccString;
    private String mncString;

    public WcdmaMccMncCellInfo(boolean isRegistered, CellStrategy.CellType cellType, Accessor reflector) {
        super(isRegistered, cellType, reflector);
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);

        json.put("mccString", mccString);
        json.put("mncString", mncString);
    }

    @Override
    public WcdmaMccMncCellInfo updateFromIdentity(CellIdentityWcdma cellIdentity) {
        // cellIdentity must be non-null, because its getters are called directly both here and in
        // WcdmaCellInfo. The inherited fields are merged before the two strings.
        super.updateFromIdentity(cellIdentity);

        mccString = pickKnownString(cellIdentity.getMccString(),mccString);
        mncString = pickKnownString(cellIdentity.getMncString(),mncString);

        return this;
    }

    // copy ctor
    public WcdmaMccMncCellInfo(WcdmaMccMncCellInfo other) {
        super(other);

        mccString = other.mccString;
        mncString = other.mncString;
    }

    @Override
    public WcdmaMccMncCellInfo clone() {
        return new WcdmaMccMncCellInfo(this);
    }
}
