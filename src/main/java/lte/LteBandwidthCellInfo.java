/*
 * Adds mcc and mnc strings and a bandwidth value from CellIdentityLte to the LTE record;
 * updateIdentity sets them after the parent's identity and earfcn steps. The copy constructor,
 * clone and addJsonFields carry all three. The strings start as null and bandwidth starts at
 * Integer.MAX_VALUE.
 */
package lte;

import android.telephony.CellIdentityLte;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;

public class LteBandwidthCellInfo extends LteSignalCellInfo {
    private String mccString;
    private String mncString;
    private int bandwidth = Integer.MAX_VALUE;

    public LteBandwidthCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    public LteBandwidthCellInfo(LteBandwidthCellInfo other) {
        super(other);
        this.mccString = other.mccString;
        this.mncString = other.mncString;
        this.bandwidth = other.bandwidth;
    }

    @Override
    public int getTac() {
        return this.bandwidth;
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        // Written after the signal and earfcn keys from the parents; with org.json, a null
        // mccString or mncString removes that key instead of writing it.
        super.addJsonFields(json);
        json.put("bandwidth", this.bandwidth);
        json.put("mccString", this.mccString);
        json.put("mncString", this.mncString);
    }

    @Override
    public LteBandwidthCellInfo updateIdentity(CellIdentityLte cellIdentityLte) {
        // The parent chain sets ci, tac, mcc, mnc, pci and earfcn first; each stored value is
        // passed as the second argument to the pick call.
        super.updateIdentity(cellIdentityLte);
        this.mccString = pickKnownString(cellIdentityLte.getMccString(), this.mccString);
        this.mncString = pickKnownString(cellIdentityLte.getMncString(), this.mncString);
        this.bandwidth = pickKnownInt(cellIdentityLte.getBandwidth(), this.bandwidth);

        return this;
    }

    @Override
    public LteBandwidthCellInfo clone() {
        return new LteBandwidthCellInfo(this);
    }

}
