/*
 * Extends the LTE rssi record with a list of bands, read from CellIdentityLte.getBands in
 * updateIdentity and written as a JSON array under bands.
 */
package lte;

import android.telephony.CellIdentityLte;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;

public class LteBandsCellInfo extends LteRssiCellInfo {
    private List<Integer> bands;

    public LteBandsCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
        // Starts as an empty list, so bands is non-null from construction and addJsonFields has a
        // collection to wrap before any update.
        this.bands = new ArrayList<>();
    }

    public LteBandsCellInfo(LteBandsCellInfo other) {
        super(other);
        this.bands = other.bands;
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("bands", new JSONArray(this.bands));
    }

    @Override
    public LteBandsCellInfo updateIdentity(CellIdentityLte cellIdentityLte) {
        super.updateIdentity(cellIdentityLte);
        // getBands returns an int array; intArrayOrDefault receives it together with the current
        // list as the second argument.
        this.bands = intArrayOrDefault(cellIdentityLte.getBands(), this.bands);
        return this;
    }

    @Override
    public LteBandsCellInfo clone() {
        return new LteBandsCellInfo(this);
    }
}
