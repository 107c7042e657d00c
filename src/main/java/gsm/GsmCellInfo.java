/*
 * Root of the GSM cell record chain, holding identity values (cid, lac, mcc, mnc) and signal
 * values (asuLevel, dbm), each starting at the Integer.MAX_VALUE marker. updateIdentity and
 * updateSignal copy readings from the Android CellIdentityGsm and CellSignalStrengthGsm objects.
 * Subclasses override both methods, calling these versions first and then reading their own
 * fields. Copies go through the copy constructor, which clone uses, and addJsonFields appends this
 * level's keys after those of AbstractCellStrategy. Both update methods return this, so calls can
 * be chained.
 */
package gsm;

import android.telephony.CellIdentityGsm;
import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.AbstractCellStrategy;
import app.cell.model.CellStrategy;
import pl.rendator.rfcore.signal.BitMask;

public class GsmCellInfo extends AbstractCellStrategy implements GsmCellNode {
    // Integer.MAX_VALUE marks a value that is not available
    private long cid = Integer.MAX_VALUE;
    private int lac = Integer.MAX_VALUE;
    private int mcc = Integer.MAX_VALUE;
    private int mnc = Integer.MAX_VALUE;
    private int asuLevel = Integer.MAX_VALUE;
    private int dbm = Integer.MAX_VALUE;

    public GsmCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    /**
     * Copies each field after AbstractCellStrategy's copy constructor has copied the base state.
     * Every subclass copy constructor chains through here, so a new field at this level needs a
     * line here, or copies keep the marker instead of the value.
     */
    public GsmCellInfo(GsmCellInfo other) {
        super(other);
        this.cid = other.cid;
        this.lac = other.lac;
        this.mcc = other.mcc;
        this.mnc = other.mnc;
        this.asuLevel = other.asuLevel;
        this.dbm = other.dbm;
    }

    @Override
    public CellStrategy.Technology getTechnology() {
        return CellStrategy.Technology._2G;
    }

    @Override
    public int getSignalLevel() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getRsrp() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getRsrq() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCqi() {
        return this.dbm;
    }

    @Override
    public int getRssi() {
        return this.lac;
    }

    @Override
    public long getGlobalCellId() {
        return this.cid;
    }

    @Override
    public int getPci() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getLinkPart1() {
        return 2;
    }

    @Override
    protected int getLinkPart2() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getLinkPart3() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getTac() {
        return Integer.MAX_VALUE;
    }

    /**
     * A null identity or a reported marker yields Integer.MAX_VALUE; any other cid goes through
     * MASK_16. The marker is checked before masking so that it reaches pickKnownLong unchanged.
     */
    private int maskCid(CellIdentityGsm cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellCid = cellIdentity.getCid();
        return cellCid == Integer.MAX_VALUE ? Integer.MAX_VALUE : BitMask.MASK_16.applyMask(cellCid);
    }

    /**
     * Same null and marker handling as maskCid, also with MASK_16.
     */
    private int maskLac(CellIdentityGsm cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellLac = cellIdentity.getLac();
        return cellLac == Integer.MAX_VALUE ? Integer.MAX_VALUE : BitMask.MASK_16.applyMask(cellLac);
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        // Base fields go in first; cid is put as a long value.
        super.addJsonFields(json);
        json.put("cid", this.cid);
        json.put("lac", this.lac);
        json.put("mcc", this.mcc);
        json.put("mnc", this.mnc);
        json.put("asuLevel", this.asuLevel);
        json.put("dbm", this.dbm);
    }

    @Override
    public GsmCellInfo clone() {
        return new GsmCellInfo(this);
    }

    /**
     * Reads asuLevel and dbm only; subclasses add timingAdvance, bitErrorRate and rssi on top. The
     * stored value is the second argument to each pickKnownInt call.
     */
    public GsmCellInfo updateSignal(CellSignalStrengthGsm signalStrengthGsm) {
        this.asuLevel = pickKnownInt(signalStrengthGsm.getAsuLevel(), this.asuLevel);
        this.dbm = pickKnownInt(signalStrengthGsm.getDbm(), this.dbm);
        return this;
    }

    public GsmCellInfo updateIdentity(CellIdentityGsm cellIdentityGsm) {
        // The int returned by maskCid widens to long for pickKnownLong. Unlike cid and lac, mcc
        // and mnc are read straight from cellIdentityGsm with no mask.
        this.cid = pickKnownLong(this.maskCid(cellIdentityGsm), this.cid);
        this.lac = pickKnownInt(this.maskLac(cellIdentityGsm), this.lac);
        this.mcc = pickKnownInt(cellIdentityGsm.getMcc(), this.mcc);
        this.mnc = pickKnownInt(cellIdentityGsm.getMnc(), this.mnc);

        return this;
    }
}
