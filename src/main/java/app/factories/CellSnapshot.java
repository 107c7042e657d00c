/*
 * Holds one snapshot of cell identity values as labelled measurements, in two groups, plus a JSON
 * array of cells. The first group holds the GSM flag, CID/CI, LAC/TAC, PCI, PSC, ARFCN, BSIC and
 * bandwidth; the second is the CDMA group. Instances come only from create(). Each measurement
 * object is created once, and its getter returns that same object each time. Only the cell array
 * can be replaced as a whole.
 */
package app.factories;

import app.signal2.DefaultedMeasurement;
import app.signal2.RawMeasurement;

import org.json.JSONArray;
import org.json.JSONException;

public class CellSnapshot {

    private final RawMeasurement<Boolean> isGsm = new RawMeasurement<>("Is GSM", null);

    private final RawMeasurement<Long> cidCi = new RawMeasurement<Long>("CID/CI", null);

    private final RawMeasurement<Integer> lacTac = new RawMeasurement<Integer>("LAC/TAC", null);

    /**
     * Several measurements share a third constructor argument: Integer.MAX_VALUE for PCI, ARFCN,
     * BSIC, PSC and bandwidth, and -1 for the CDMA ids.
     */
    private final RawMeasurement<Integer> pci = new DefaultedMeasurement<Integer>("PCI", null,
            Integer.MAX_VALUE);

    private final RawMeasurement<Integer> arfcn = new DefaultedMeasurement<Integer>("ARFCN/EARFCN", null,
            Integer.MAX_VALUE);

    private final RawMeasurement<Integer> bsic = new DefaultedMeasurement<Integer>("BSIC", null,
            Integer.MAX_VALUE);

    private final RawMeasurement<Integer> psc = new DefaultedMeasurement<Integer>("PSC", null,
            Integer.MAX_VALUE);

    /**
     * Bandwidth is the only measurement given a unit, kHz.
     */
    private final RawMeasurement<Integer> bandwidth = new DefaultedMeasurement<Integer>("Bandwidth", "kHz",
            Integer.MAX_VALUE);

    private final RawMeasurement<Boolean> isCdma = new RawMeasurement<Boolean>("Is CDMA", null);

    private final RawMeasurement<Integer> baseStationId = new DefaultedMeasurement<Integer>("Base Station Id", null,
            -1);

    private final RawMeasurement<Integer> networkId = new DefaultedMeasurement<Integer>("Network Id", null, -1);

    private final RawMeasurement<Integer> systemId = new DefaultedMeasurement<Integer>("System Id", null, -1);

    /**
     * Starts empty, so getCells and toString work before setCells is called.
     */
    private JSONArray cells = new JSONArray();

    private CellSnapshot() {
    }

    /**
     * Stores the array reference that is passed in as it is, replacing the previous one.
     */
    public void setCells(JSONArray cells) {
        this.cells = cells;
    }

    public RawMeasurement<Integer> getArfcn() {
        return arfcn;
    }

    public RawMeasurement<Integer> getBandwidth() {
        return bandwidth;
    }

    public RawMeasurement<Integer> getBaseStationId() {
        return baseStationId;
    }

    public RawMeasurement<Integer> getBsic() {
        return bsic;
    }

    public JSONArray getCells() {
        return cells;
    }

    public RawMeasurement<Long> getCid() {
        return cidCi;
    }

    public RawMeasurement<Boolean> isCdma() {
        return isCdma;
    }

    public RawMeasurement<Boolean> isGsm() {
        return isGsm;
    }

    public RawMeasurement<Integer> getLac() {
        return lacTac;
    }

    public RawMeasurement<Integer> getNetworkId() {
        return networkId;
    }

    public RawMeasurement<Integer> getPci() {
        return pci;
    }

    public RawMeasurement<Integer> getPsc() {
        return psc;
    }

    public RawMeasurement<Integer> getSystemId() {
        return systemId;
    }

    @Override
    public String toString() {
        // The measurements are appended back to back with no separators added here. A newline
        // splits the first group from the CDMA group, and the cells section follows.
        StringBuilder sb = new StringBuilder();
        sb.append(isGsm);
        sb.append(cidCi);
        sb.append(lacTac);
        sb.append(pci);
        sb.append(psc);
        sb.append(arfcn);
        sb.append(bsic);
        sb.append(bandwidth);
        sb.append("\n");
        sb.append(isCdma);
        sb.append(baseStationId);
        sb.append(networkId);
        sb.append(systemId);
        sb.append("\nCells\n");
        // toString(4) prints with a four-space indent. If it throws JSONException, the cells
        // section stays empty and the rest is still returned.
        try {
            sb.append(cells.toString(4));
        } catch (JSONException ignored) {
        }
        return sb.toString();
    }

    public static CellSnapshot create() {
        return new CellSnapshot();
    }
}
