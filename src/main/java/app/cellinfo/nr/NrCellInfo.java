/*
 * Holds one 5G NR cell's identity and signal readings, using Integer.MAX_VALUE or Long.MAX_VALUE
 * as the unset marker until an update supplies a value. updateIdentity and updateSignal hand each
 * new reading to the base class's pickKnown helpers with the current field as the fallback, so
 * they can be called repeatedly on the same object and return it for chaining. addJsonFields
 * writes every field after the base class's own fields, and the copy constructor backs clone.
 */
package app.cellinfo.nr;

import android.telephony.CellIdentityNr;
import android.telephony.CellSignalStrengthNr;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.AbstractCellStrategy;

import pl.rendator.rfcore.signal.BitMask;

public class NrCellInfo extends AbstractCellStrategy implements VisitableNrCell {

  /**
   * Identity fields start at the MAX_VALUE marker, which the safe* helpers also return for null or
   * unreported input.
   */
  private long nci = Long.MAX_VALUE;
  private int tac = Integer.MAX_VALUE;
  private int pci = Integer.MAX_VALUE;
  private int nrarfcn = Integer.MAX_VALUE;

  // measurements

  private int asuLevel = Integer.MAX_VALUE;
  private int dbm = Integer.MAX_VALUE;
  private int csiRsrp = Integer.MAX_VALUE;
  private int csiRsrq = Integer.MAX_VALUE;
  private int csiSinr = Integer.MAX_VALUE;
  private int ssRsrp = Integer.MAX_VALUE;
  private int ssRsrq = Integer.MAX_VALUE;
  private int ssSinr = Integer.MAX_VALUE;
  private String mccString;
  private String mncString;
  /**
   * Kept here as well as passed to the base class because getCellType checks it for UNKNOWN.
   */
  private final CellType connectionState;

  /**
   * Returns MAX_VALUE for a null identity; otherwise the PCI is returned as reported, with no
   * masking.
   */
  private int safePci(CellIdentityNr identity) {
    if (identity == null) {
      return Integer.MAX_VALUE;
    }

    int pci = identity.getPci();
    if (pci == Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    }
    return pci;
  }

  public NrCellInfo(boolean isActive, CellType connectionState) {
    super(isActive, connectionState);
    this.connectionState = connectionState;
  }

  public NrCellInfo updateSignal(CellSignalStrengthNr sourceSignal) {
    asuLevel = pickKnownInt(sourceSignal.getAsuLevel(), asuLevel);
    dbm = pickKnownInt(sourceSignal.getDbm(), dbm);
    csiRsrp = pickKnownInt(sourceSignal.getCsiRsrp(), csiRsrp);
    csiRsrq = pickKnownInt(sourceSignal.getCsiRsrq(), csiRsrq);
    csiSinr = pickKnownInt(sourceSignal.getCsiSinr(), csiSinr);
    ssRsrp = pickKnownInt(sourceSignal.getSsRsrp(), ssRsrp);
    ssRsrq = pickKnownInt(sourceSignal.getSsRsrq(), ssRsrq);
    ssSinr = pickKnownInt(sourceSignal.getSsSinr(), ssSinr);
    return this;
  }

  /**
   * sourceIdentity must be non-null, because getMccString and getMncString are called on it
   * directly even though the safe* helpers accept null.
   */
  public NrCellInfo updateIdentity(CellIdentityNr sourceIdentity) {
    nci = pickKnownLong(safeNci(sourceIdentity), nci);
    tac = pickKnownInt(safeTac(sourceIdentity), tac);
    mccString = pickKnownString(sourceIdentity.getMccString(), mccString);
    mncString = pickKnownString(sourceIdentity.getMncString(), mncString);
    pci = pickKnownInt(safePci(sourceIdentity), pci);
    nrarfcn = pickKnownInt(safeNrarfcn(sourceIdentity), nrarfcn);
    return this;
  }

  @Override
  public Technology getTechnology() {
    return Technology._5G;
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
    return dbm;
  }

  @Override
  public int getRssi() {
    return tac;
  }

  /**
   * With a known connection state the base class decides. Otherwise the NCI decides: if it is
   * still Long.MAX_VALUE (never identified) the result is SECONDARY, and any identified cell gives
   * NONE.
   */
  @Override
  public CellType getCellType() {
    if (connectionState != CellType.UNKNOWN) {
      return super.getCellType();
    }
    return (this.getGlobalCellId() == Long.MAX_VALUE) ? CellType.SECONDARY : CellType.NONE;
  }

  @Override
  public long getGlobalCellId() {
    return nci;
  }

  @Override
  public int getPci() {
    return nrarfcn;
  }

  private int safeNrarfcn(CellIdentityNr identity) {
    if (identity == null) {
      return Integer.MAX_VALUE;
    }

    int nrarfcn = identity.getNrarfcn();
    if (nrarfcn == Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    }
    return nrarfcn;
  }

  @Override
  public int getTac() {
    return Integer.MAX_VALUE;
  }

  /**
   * The MAX_VALUE marker is returned before masking so that it is kept as is; any other TAC is
   * passed through BitMask.MASK_24.
   */
  private int safeTac(CellIdentityNr identity) {
    if (identity == null) {
      return Integer.MAX_VALUE;
    }

    int tac = identity.getTac();
    if (tac == Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    }
    return BitMask.MASK_24.applyMask(tac);
  }

  /**
   * Returns a copy built by the copy constructor, so each subclass overrides clone to keep its own
   * type and fields.
   */
  @Override
  public NrCellInfo clone() {
    return new NrCellInfo(this);
  }

  @Override
  public int getSignalLevel() {
    return pci;
  }

  @Override
  protected int getLinkPart1() {
    return 5;
  }

  /**
   * Same pattern as safeTac, but with the long marker and BitMask.MASK_36.
   */
  private long safeNci(CellIdentityNr identity) {
    if (identity == null) {
      return Long.MAX_VALUE;
    }

    long nci = identity.getNci();
    if (nci == Long.MAX_VALUE) {
      return Long.MAX_VALUE;
    }
    return BitMask.MASK_36.applyMask(nci);
  }

  @Override
  protected void addJsonFields(JSONObject json) throws JSONException {
    // Base fields are written first; subclasses call this and then append their own keys. Unset
    // readings are written as the MAX_VALUE marker, while a null MCC or MNC string leaves that key
    // out, since org.json's put removes the mapping for a null value.
    super.addJsonFields(json);
    json.put("mccString", this.mccString);
    json.put("mncString", this.mncString);
    json.put("nci", this.nci);
    json.put("nrarfcn", this.nrarfcn);
    json.put("pci", this.pci);
    json.put("tac", this.tac);

    json.put("asuLevel", this.asuLevel);
    json.put("dbm", this.dbm);
    json.put("csiRsrp", this.csiRsrp);
    json.put("csiRsrq", this.csiRsrq);
    json.put("csiSinr", this.csiSinr);
    json.put("ssRsrp", this.ssRsrp);
    json.put("ssRsrq", this.ssRsrq);
    json.put("ssSinr", this.ssSinr);
  }

  @Override
  protected int getLinkPart2() {
    return nrarfcn;
  }

  @Override
  protected int getLinkPart3() {
    return pci;
  }

  /**
   * Copies every field, including connectionState; the MCC and MNC String references are shared
   * between origin and copy.
   */
  public NrCellInfo(NrCellInfo origin) {
    super(origin);

    this.connectionState = origin.connectionState;
    nci = origin.nci;
    tac = origin.tac;
    mccString = origin.mccString;
    mncString = origin.mncString;
    pci = origin.pci;
    nrarfcn = origin.nrarfcn;

    asuLevel = origin.asuLevel;
    dbm = origin.dbm;
    csiRsrp = origin.csiRsrp;
    csiRsrq = origin.csiRsrq;
    csiSinr = origin.csiSinr;
    ssRsrp = origin.ssRsrp;
    ssRsrq = origin.ssRsrq;
    ssSinr = origin.ssSinr;
  }
}
