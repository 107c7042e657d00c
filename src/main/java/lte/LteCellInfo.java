/*
 * Root of the LTE cell record chain, holding identity values (ci, tac, mcc, mnc, pci) and signal
 * values (asuLevel, dbm, timingAdvance), each starting at the Integer.MAX_VALUE marker.
 * updateIdentity reads CellIdentityLte and updateSignal reads CellSignalStrengthLte. Subclasses
 * override both, calling these versions first and then reading their own fields, and both return
 * this for chaining. The copy constructor, which clone uses, copies every field after the base
 * state, and addJsonFields appends this level's keys after AbstractCellStrategy's keys.
 */
package lte;

import android.telephony.CellIdentityLte;
import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.AbstractCellStrategy;
import app.cell.model.CellStrategy;
import pl.rendator.rfcore.signal.BitMask;

public class LteCellInfo extends AbstractCellStrategy implements LteCellNode {
    // Integer.MAX_VALUE marks a value that is not available
    private int ci = Integer.MAX_VALUE;
    private int tac = Integer.MAX_VALUE;
    private int mcc = Integer.MAX_VALUE;
    private int mnc = Integer.MAX_VALUE;
    private int pci = Integer.MAX_VALUE;
    private int asuLevel = Integer.MAX_VALUE;
    private int dbm = Integer.MAX_VALUE;
    private int timingAdvance = Integer.MAX_VALUE;

    public LteCellInfo(boolean isRegistered, CellStrategy.CellType cellType) {
        super(isRegistered, cellType);
    }

    /**
     * Every subclass copy constructor calls this one; a new field here needs a line here, or
     * copies and clones keep the marker instead of the value.
     */
    public LteCellInfo(LteCellInfo other) {
        super(other);
        this.ci = other.ci;
        this.tac = other.tac;
        this.mcc = other.mcc;
        this.mnc = other.mnc;
        this.pci = other.pci;
        this.asuLevel = other.asuLevel;
        this.dbm = other.dbm;
        this.timingAdvance = other.timingAdvance;
    }

    @Override
    public CellStrategy.Technology getTechnology() {
        return CellStrategy.Technology._4G;
    }

    @Override
    public int getSignalLevel() {
        return this.pci;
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
    public int getPci() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getRssi() {
        return this.tac;
    }

    @Override
    protected int getLinkPart1() {
        return 4;
    }

    @Override
    protected int getLinkPart2() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getLinkPart3() {
        return this.pci;
    }

    @Override
    public long getGlobalCellId() {
        return this.ci;
    }

    @Override
    public int getTac() {
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the marker for a null identity or a reported marker; any other ci goes through
     * MASK_28, which is wider than the MASK_16 used for tac.
     */
    private int maskCi(CellIdentityLte cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellCi = cellIdentity.getCi();
        return cellCi == Integer.MAX_VALUE ? Integer.MAX_VALUE : BitMask.MASK_28.applyMask(cellCi);
    }

    /**
     * Same null and marker handling as maskCi, with MASK_16.
     */
    private int maskTac(CellIdentityLte cellIdentity) {
        if (cellIdentity == null) {
            return Integer.MAX_VALUE;
        }
        int cellTac = cellIdentity.getTac();
        return cellTac == Integer.MAX_VALUE ? Integer.MAX_VALUE : BitMask.MASK_16.applyMask(cellTac);
    }

    /**
     * Unlike the two mask helpers, this passes pci on unmasked and without a marker check, so
     * whatever getPci reports reaches pickKnownInt as it is.
     */
    private int extractPci(CellIdentityLte identityLte) {
        if (identityLte == null) {
            return Integer.MAX_VALUE;
        } else {
            return identityLte.getPci();
        }
    }

    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        // These keys follow the base class's keys; subclasses append their own after this call, so
        // a later level can replace any key of the same name.
        super.addJsonFields(json);
        json.put("ci", this.ci);
        json.put("mcc", this.mcc);
        json.put("mnc", this.mnc);
        json.put("pci", this.pci);
        json.put("tac", this.tac);
        json.put("asuLevel", this.asuLevel);
        json.put("dbm", this.dbm);
        json.put("timingAdvance", this.timingAdvance);
    }

    @Override
    public LteCellInfo clone() {
        return new LteCellInfo(this);
    }

    /**
     * For LTE, timing advance is read at this root level, whereas GSM reads it in
     * GsmTimingCellInfo. Each call passes the current field as the second pickKnownInt argument.
     */
    public LteCellInfo updateSignal(CellSignalStrengthLte signalStrengthLte) {
        this.asuLevel = pickKnownInt(signalStrengthLte.getAsuLevel(), this.asuLevel);
        this.dbm = pickKnownInt(signalStrengthLte.getDbm(), this.dbm);
        this.timingAdvance = pickKnownInt(signalStrengthLte.getTimingAdvance(), this.timingAdvance);

        return this;
    }

    public LteCellInfo updateIdentity(CellIdentityLte cellIdentityLte) {
        // ci and tac go through the mask helpers, mcc and mnc are read directly from
        // cellIdentityLte, and pci comes through extractPci.
        this.ci = pickKnownInt(this.maskCi(cellIdentityLte), this.ci);
        this.tac = pickKnownInt(this.maskTac(cellIdentityLte), this.tac);
        this.mcc = pickKnownInt(cellIdentityLte.getMcc(), this.mcc);
        this.mnc = pickKnownInt(cellIdentityLte.getMnc(), this.mnc);
        this.pci = pickKnownInt(this.extractPci(cellIdentityLte), this.pci);

        return this;
    }
}
