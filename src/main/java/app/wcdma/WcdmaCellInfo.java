/*
 * Holds the identity and signal readings of one WCDMA cell and merges new Android readings into
 * them. updateFromIdentity and updateFromSignal fold a fresh CellIdentityWcdma or
 * CellSignalStrengthWcdma into the current fields through pickKnownInt, and both return this so
 * calls can be chained. Every field starts at CellInfo.UNAVAILABLE. The copy constructor and clone
 * carry the state into a separate object, and subclasses extend each of these steps field by
 * field.
 */
package app.wcdma;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthWcdma;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.AbstractCellStrategy;
import app.cell.model.CellStrategy;
import app.reflect.Accessor;
import app.reflect.ReflectionUtils;
import pl.rendator.rfcore.signal.BitMask;

public class WcdmaCellInfo extends AbstractCellStrategy implements CellInfoVisitable {
    private int cellId = CellInfo.UNAVAILABLE;
    private int lac = CellInfo.UNAVAILABLE;
    private int mcc = CellInfo.UNAVAILABLE;
    private int mnc = CellInfo.UNAVAILABLE;
    private int psc = CellInfo.UNAVAILABLE;

    private int asuLevel = CellInfo.UNAVAILABLE;
    private int dbm = CellInfo.UNAVAILABLE;

    /**
     * Used to look up getRssi at run time; copies share the same Accessor instance.
     */
    private final Accessor reflector;

    public WcdmaCellInfo(boolean isRegistered, CellStrategy.CellType cellType, Accessor reflector) {
        super(isRegistered, cellType);
        this.reflector = reflector;
    }

    /**
     * A reading counts as valid only when its dBm is neither CellInfo.UNAVAILABLE nor -24.
     */
    private boolean isValid(CellSignalStrengthWcdma css) {
        int dbm = css.getDbm();
        return (dbm != CellInfo.UNAVAILABLE && dbm != -24);
    }

    // reads the RSSI through reflection; CellInfo.UNAVAILABLE when the method or value is missing
    public int readRssi(CellSignalStrengthWcdma css) {
        Class cls = CellSignalStrengthWcdma.class;
        Method method = reflector.findMethod(cls, "getRssi");
        if (method == null) return CellInfo.UNAVAILABLE;
        Integer result = ReflectionUtils.invokeIntMethod(method, css);

        return result == null ? CellInfo.UNAVAILABLE : result;
    }

    public WcdmaCellInfo updateFromSignal(CellSignalStrengthWcdma css) {
        if (isValid(css)) {
            asuLevel = pickKnownInt(css.getAsuLevel(), asuLevel);
            dbm = pickKnownInt(css.getDbm(), dbm);
        } else {
            int rssi = readRssi(css);
            asuLevel = pickKnownInt(asuFromDbm(rssi), asuLevel);
            dbm = pickKnownInt(rssi, dbm);
        }
        return this;
    }

    public WcdmaCellInfo updateFromIdentity(CellIdentityWcdma cellIdentity) {
        // Cell id, LAC and PSC go through helpers that apply BitMask.MASK_28, MASK_16 and MASK_9
        // before merging, while MCC and MNC are merged as reported.
        cellId = pickKnownInt(maskedCid(cellIdentity), cellId);
        lac = pickKnownInt(lacValue(cellIdentity), lac);
        mcc = pickKnownInt(cellIdentity.getMcc(), mcc);
        mnc = pickKnownInt(cellIdentity.getMnc(), mnc);
        psc = firstNonZero(pickKnownInt(maskedPsc(cellIdentity), psc), psc); // a psc of 0 keeps the previous value
        return this;
    }

    @Override
    public Technology getTechnology() {
        return Technology._3G;
    }

    @Override
    public int getCqi() {
        return dbm;
    }

    @Override
    public int getRsrq() {
        return psc;
    }

    @Override
    public int getRsrp() {
        return CellInfo.UNAVAILABLE;
    }

    @Override
    public int getSignalLevel() {
        return CellInfo.UNAVAILABLE;
    }

    @Override
    public int getTac() {
        return CellInfo.UNAVAILABLE;
    }

    @Override
    public int getPci() {
        return CellInfo.UNAVAILABLE;
    }

    @Override
    public int getRssi() {
        return lac;
    }

    @Override
    public long getGlobalCellId() {
        return cellId;
    }

    @Override
    protected int getLinkPart1() {
        return 3;
    }

    @Override
    protected int getLinkPart2() {
        return CellInfo.UNAVAILABLE;
    }

    @Override
    protected int getLinkPart3() {
        return psc;
    }

    /**
     * Worked example: a dBm of -85 gives (-85 + 113) / 2 = 14. Integer division truncates toward
     * zero, so -86 gives 13 and values of -115 or lower give a negative result.
     */
    protected static final int asuFromDbm(int dbm) {
        if (dbm == CellInfo.UNAVAILABLE) return 99;
        return ((dbm + 113) / 2);
    }

    @Override
    public WcdmaCellInfo clone() {
        return new WcdmaCellInfo(this);
    }

    private int maskedPsc(CellIdentityWcdma cellIdentity) {
        // A null identity or an UNAVAILABLE psc stays UNAVAILABLE. Only a reported value is
        // masked, so the sentinel itself is never passed through the mask.
        return cellIdentity == null ? CellInfo.UNAVAILABLE : (cellIdentity.getPsc() == CellInfo.UNAVAILABLE ? CellInfo.UNAVAILABLE : BitMask.MASK_9.applyMask(cellIdentity.getPsc()));
    }

    private int maskedCid(CellIdentityWcdma cellIdentity) {
        return cellIdentity == null ? CellInfo.UNAVAILABLE : (cellIdentity.getCid() == CellInfo.UNAVAILABLE ? CellInfo.UNAVAILABLE : BitMask.MASK_28.applyMask(cellIdentity.getCid()));
    }

    private int lacValue(CellIdentityWcdma cellIdentity) {
        return cellIdentity == null ? CellInfo.UNAVAILABLE : (cellIdentity.getLac() == CellInfo.UNAVAILABLE ? CellInfo.UNAVAILABLE : BitMask.MASK_16.applyMask(cellIdentity.getLac()));
    }

    private int firstNonZero(int value, int fallback) {
        return value == 0 ? fallback : value;
    }

    /**
     * The fields are added after the base class fields and written raw, so readings that were
     * never known appear as CellInfo.UNAVAILABLE.
     */
    @Override
    protected void addJsonFields(JSONObject json) throws JSONException {
        super.addJsonFields(json);
        json.put("cid", cellId);
        json.put("lac", lac);
        json.put("mcc", mcc);
        json.put("mnc", mnc);
        json.put("psc", psc);

        json.put("asuLevel", asuLevel);
        json.put("dbm", dbm);
    }

    // copy ctor
    public WcdmaCellInfo(WcdmaCellInfo other) {
        // Base state is copied first. The reflector reference is shared, while the ints are copied
        // by value, so later updates to either object leave the other unchanged.
        super(other);
        reflector = other.reflector;

        cellId = other.cellId;
        lac = other.lac;
        mcc = other.mcc;
        mnc = other.mnc;
        psc = other.psc;

        asuLevel = other.asuLevel;
        dbm = other.dbm;
    }
}
