/*
 * Adds arfcn and bsic fields to the GSM cell record and reads them from CellIdentityGsm in
 * updateIdentity, after the parent has filled its own identity fields. Both start at
 * Integer.MAX_VALUE, the missing-value marker. The copy constructor, clone and addJsonFields carry
 * both values, so copies and JSON output include them.
 */
package gsm;

import android.telephony.CellIdentityGsm;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;
import pl.rendator.rfcore.signal.BitMask;

public class GsmArfcnCellInfo extends GsmCellInfo {
    private int arfcn = Integer.MAX_VALUE;
    private int bsic = Integer.MAX_VALUE;

    public GsmArfcnCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    public GsmArfcnCellInfo(GsmArfcnCellInfo other) {
        super(other);
        this.arfcn = other.arfcn;
        this.bsic = other.bsic;
    }

    @Override
    public int getRsrp() {
        return this.bsic;
    }

    @Override
    public int getPci() {
        return this.arfcn;
    }

    @Override
    protected int getLinkPart2() {
        return this.arfcn;
    }

    @Override
    protected int getLinkPart3() {
        return this.bsic;
    }

    /**
     * Returns Integer.MAX_VALUE for a null identity or when the reported arfcn already equals the
     * marker. Only other values go through MASK_16, so the marker itself is never put through the
     * mask.
     */
    private int maskArfcn(CellIdentityGsm cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellArfcn = cellIdentity.getArfcn();
        return cellArfcn == Integer.MAX_VALUE ? Integer.MAX_VALUE : BitMask.MASK_16.applyMask(cellArfcn);
    }

    /**
     * Same pattern as maskArfcn but with MASK_6; a reported bsic of Integer.MAX_VALUE passes
     * through unmasked.
     */
    private int maskBsic(CellIdentityGsm cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellBsic = cellIdentity.getBsic();
        return cellBsic == Integer.MAX_VALUE ? Integer.MAX_VALUE : BitMask.MASK_6.applyMask(cellBsic);
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        // These keys are added after the parent's keys, so this level's output extends the base
        // fields; JSONObject.put replaces any key of the same name.
        json.put("arfcn", this.arfcn);
        json.put("bsic", this.bsic);
    }

    @Override
    public GsmArfcnCellInfo clone() {
        return new GsmArfcnCellInfo(this);
    }

    @Override
    public GsmArfcnCellInfo updateIdentity(CellIdentityGsm cellIdentityGsm) {
        // The parent runs first, so cid, lac, mcc and mnc are set before the channel fields; the
        // stored arfcn and bsic are passed as the second argument to pickKnownInt.
        super.updateIdentity(cellIdentityGsm);
        this.arfcn = pickKnownInt(this.maskArfcn(cellIdentityGsm), this.arfcn);
        this.bsic = pickKnownInt(this.maskBsic(cellIdentityGsm), this.bsic);

        return this;
    }
}
