/*
 * Pairs a cell with a primary cell for dual connectivity. Technology, creation time and cell type
 * come from current. Most measurements and each link part take current's value and fall back to
 * primary's when current's is unknown. Equality, hashing and matching delegate to current, so a
 * pair behaves like its current cell in collections and comparisons. toJson starts from current's
 * JSON, fills in a link field that may combine both cells, nests primary's JSON and sets a flag.
 * accept hands this object to the mapper's updateCombined.
 */
package app.cell.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.cell.convert.CellInfoMapper;
import app.logging.Log2;

public class DualConnectivityCellStrategy extends CellStrategyBase {

    private static final String logTag = "c";
    public final CellStrategy primary;
    public final CellStrategy current;

    public DualConnectivityCellStrategy(CellStrategy current, CellStrategy primary) {
        this.primary = primary;
        this.current = current;
    }

    @Override
    public boolean isDualConnectivity() {
        // Reports dual connectivity only when a primary was supplied.
        return primary != null;
    }

    @Override
    public int getRsrp() {
        return pickKnownInt(current.getRsrp(), primary.getRsrp());
    }

    @Override
    public long getCreatedAt() {
        return current.getCreatedAt();
    }

    @Override
    public int getRsrq() {
        return pickKnownInt(current.getRsrq(), primary.getRsrq());
    }

    @Override
    public int getSignalLevel() {
        return pickKnownInt(current.getSignalLevel(), primary.getSignalLevel());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Another pair is compared by its current cell; any other object is compared against
        // current directly, and primary plays no part.
        if (o instanceof DualConnectivityCellStrategy) {
            DualConnectivityCellStrategy that = (DualConnectivityCellStrategy) o;
            return current.equals(that.current);
        }
        return current.equals(o);
    }

    @Override
    public Technology getTechnology() {
        return current.getTechnology();
    }

    @Override
    public int getCqi() {
        return pickKnownInt(current.getCqi(), primary.getCqi());
    }

    @Override
    public int getRssi() {
        return pickKnownInt(current.getRssi(), primary.getRssi());
    }

    @Override
    public int hashCode() {
        return current.hashCode();
    }

    @Override
    public boolean isRegistered() {
        // The pair counts as registered when either cell is registered.
        return current.isRegistered() || primary.isRegistered();
    }

    @Override
    public JSONObject toJson() {
        JSONObject dualJson = current.toJson();
        // Current's JSON lacks this key when its own link parts are incomplete, and the merged
        // parts may still complete it here.
        if (!dualJson.has("linkField")) {
            String linkField = getLinkField();
            try {
                dualJson.put("linkField", linkField);
            } catch (JSONException e) {
                Log2.info(logTag, "Error adding linkField ", e);
            }
        }
        // If this fails, the failure is logged and the JSON is returned without the primary block
        // or the flag.
        try {
            dualJson.put("primary", primary.toJson());
            dualJson.put("enDc", true);
        } catch (JSONException e) {
            Log2.info(logTag, "Error adding primary cell json ", e);
        }
        return dualJson;
    }

    @Override
    public CellType getCellType() {
        return current.getCellType();
    }

    @Override
    public long getGlobalCellId() {
        return pickKnownLong(current.getGlobalCellId(), primary.getGlobalCellId());
    }

    @Override
    public int getPci() {
        return pickKnownInt(current.getPci(), primary.getPci());
    }

    @Override
    public CellStrategy getPrimary() {
        return primary;
    }

    @Override
    public int getTac() {
        return pickKnownInt(current.getTac(), primary.getTac());
    }

    public String getLinkField() {
        for (int part = 1; part <= 3; part++) {
            if (getLinkPart(part) == Integer.MAX_VALUE) {
                return null;
            }
        }
        return String.format("%d-%d-%d", getLinkPart(1), getLinkPart(2), getLinkPart(3));
    }

    @Override
    public String toString() {
        return "DualConnectivityCellStrategy" +
                "{current=" + current +
                ", primary=" + primary +
                "}";
    }

    @Override
    public int getLinkPart(int partNumber) {
        // Parts are merged one by one, so the link field can mix sources: current parts MAX_VALUE,
        // 260, MAX_VALUE with primary parts 310, 270, 7 give "310-260-7".
        return pickKnownInt(current.getLinkPart(partNumber), primary.getLinkPart(partNumber));
    }

    @Override
    public boolean matches(CellStrategy o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Another pair is unwrapped to its current cell, so primary never affects matching.
        if (o instanceof DualConnectivityCellStrategy) {
            return current.matches(((DualConnectivityCellStrategy) o).current);
        }
        return current.matches(o);
    }

    @Override
    public CellStrategy accept(CellInfoMapper mapper, Object cellInfo) {
        return mapper.updateCombined(this, cellInfo);
    }
}
