/*
 * Adds the UARFCN to the base WCDMA cell. It is read on each identity update, masked with
 * BitMask.MASK_16, written to JSON, and returned both as the second link part and from getPci.
 */
package app.wcdma;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.reflect.Accessor;
import pl.rendator.rfcore.signal.BitMask;

public class WcdmaUarfcnCellInfo extends WcdmaCellInfo {
    private int uarfcn = CellInfo.UNAVAILABLE;

    public WcdmaUarfcnCellInfo(boolean isRegistered, CellType cellType, Accessor reflector) {
        super(isRegistered, cellType, reflector);
    }

    private int maskedUarfcn(CellIdentityWcdma cellIdentity) {
        // Only a null identity yields UNAVAILABLE directly. The reported value is masked without
        // first being compared with CellInfo.UNAVAILABLE, unlike the PSC, cell id and LAC helpers.
        return cellIdentity == null ? CellInfo.UNAVAILABLE : BitMask.MASK_16.applyMask(cellIdentity.getUarfcn());
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("uarfcn", uarfcn);
    }

    @Override
    protected int getLinkPart2() {
        return uarfcn;
    }

    @Override
    public int getPci() {
        return uarfcn;
    }

    @Override
    public WcdmaUarfcnCellInfo updateFromIdentity(CellIdentityWcdma cellIdentity) {
        // All base identity fields are merged before the UARFCN, so subclasses that call this get
        // every inherited field updated in one step.
        super.updateFromIdentity(cellIdentity);
        uarfcn = pickKnownInt(maskedUarfcn(cellIdentity), uarfcn);
        return this;
    }

    @Override
    public WcdmaUarfcnCellInfo clone() {
        return new WcdmaUarfcnCellInfo(this);
    }

    // copy ctor
    public WcdmaUarfcnCellInfo(WcdmaUarfcnCellInfo other) {
        super(other);
        uarfcn = other.uarfcn;
    }
}
