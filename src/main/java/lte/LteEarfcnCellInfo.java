/*
 * Adds the earfcn from CellIdentityLte to the LTE record; maskEarfcn masks it and updateIdentity
 * sets it after the parent's identity fields. It also reports earfcn as the second link part, and
 * the copy constructor, clone and addJsonFields carry the value.
 */
package lte;

import android.telephony.CellIdentityLte;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;
import pl.rendator.rfcore.signal.BitMask;

public class LteEarfcnCellInfo extends LteCellInfo {
    private int earfcn = Integer.MAX_VALUE;

    public LteEarfcnCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    /**
     * A null identity or a reported marker gives Integer.MAX_VALUE; other values pass through
     * MASK_18, so the marker itself is never masked.
     */
    private int maskEarfcn(CellIdentityLte cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellEarfcn = cellIdentity.getEarfcn();
        return cellEarfcn == Integer.MAX_VALUE ? Integer.MAX_VALUE : BitMask.MASK_18.applyMask(cellEarfcn);
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("earfcn", this.earfcn);
    }

    @Override
    public LteEarfcnCellInfo updateIdentity(CellIdentityLte cellIdentityLte) {
        // The parent fills ci, tac, mcc, mnc and pci before earfcn is read.
        super.updateIdentity(cellIdentityLte);
        this.earfcn = pickKnownInt(this.maskEarfcn(cellIdentityLte), this.earfcn);
        return this;
    }

    @Override
    public int getPci() {
        return this.earfcn;
    }

    @Override
    protected int getLinkPart2() {
        return this.earfcn;
    }

    public LteEarfcnCellInfo(LteEarfcnCellInfo other) {
        super(other);
        this.earfcn = other.earfcn;
    }

    @Override
    public LteEarfcnCellInfo clone() {
        return new LteEarfcnCellInfo(this);
    }
}
