/*
 * Serves as the base for single-cell strategies. It fixes the registration state, a creation
 * timestamp and a cell type when constructed, and it builds equality, hashing and JSON from values
 * that subclasses supply. Subclasses provide three link parts through getLinkPart1 to
 * getLinkPart3. getLinkPart routes a part number to them, and getLinkField joins them into one
 * string. equals, hashCode and addJsonFields all build on that string. toJson wraps addJsonFields,
 * so subclasses can override addJsonFields to add keys while the JSONException handling stays in
 * one place.
 */
package app.cell.model;

import j$.util.Objects;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Log2;

public abstract class AbstractCellStrategy extends CellStrategyBase {

    private static final String logTag = "b";

    private final boolean registered;
    private final long createdAt;
    private CellType cellType;

    /**
     * The copy keeps the registration state and cell type but gets a new creation time, because it
     * delegates to the main constructor, which reads the clock.
     */
    public AbstractCellStrategy(AbstractCellStrategy cellStrategy) {
        this(cellStrategy.registered, cellStrategy.cellType);
    }

    public AbstractCellStrategy(boolean registered, CellType cellType) {
        this.registered = registered;
        this.createdAt = new Date().getTime();
        // A null or UNKNOWN type is replaced: a registered cell becomes PRIMARY and an
        // unregistered one becomes NONE, so getCellType never returns null or UNKNOWN.
        if (cellType == null || cellType == CellType.UNKNOWN) {
            cellType = registered ? CellType.PRIMARY : CellType.NONE;
        }
        this.cellType = cellType;
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean isDualConnectivity() {
        return false;
    }

    @Override
    public CellStrategy getPrimary() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractCellStrategy that = (AbstractCellStrategy) o;
        String linkField = getLinkField();
        // The link field is compared only when this side has one. When it is null, equality rests
        // on the measurement fields below.
        if (linkField != null && !linkField.equals(that.getLinkField())) return false;
        if (getRssi() != that.getRssi()) return false;
        if (getGlobalCellId() != that.getGlobalCellId()) return false;
        if (getRsrq() != that.getRsrq()) return false;
        if (getPci() != that.getPci()) return false;
        if (getRsrp() != that.getRsrp()) return false;
        return getSignalLevel() == that.getSignalLevel();
    }

    @Override
    public int hashCode() {
        String linkField = getLinkField();
        // A known link field alone decides the hash; the measurement fields are used only when it
        // is null.
        if (linkField != null) {
            return linkField.hashCode();
        }
        // same fields as compared in equals
        return Objects.hash(getRssi(), getGlobalCellId(), getRsrq(), getPci(), getRsrp(), getSignalLevel());
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            addJsonFields(json);
        } catch (JSONException e) {
            Log2.info(logTag, "Error adding info to cell " + e.getMessage());
            // Callers get null instead of a partly filled object when any put fails.
            return null;
        }
        return json;
    }

    @Override
    public CellType getCellType() {
        return cellType;
    }

    public String getLinkField() {
        // Any part equal to Integer.MAX_VALUE, which marks an unknown value, gives null. For
        // example, parts 310, 260 and 12345 give "310-260-12345".
        for (int part = 1; part <= 3; part++) {
            if (getLinkPart(part) == Integer.MAX_VALUE) {
                return null;
            }
        }
        return String.format("%d-%d-%d", getLinkPart(1), getLinkPart(2), getLinkPart(3));
    }

    @Override
    public String toString() {
        return "CellStrategy" +
                "{cellType=" + getTechnology() +
                ", isRegistered=" + registered +
                ", createdAt=" + createdAt +
                "}";
    }

    protected void addJsonFields(JSONObject json) throws JSONException {
        if (registered) {
            json.put("registered", true);
        }
        json.put("type", getTechnology().toString());
        String linkField = getLinkField();
        // With org.json, putting a null value removes the key. A cell without a complete link
        // field therefore has no "linkField" entry, and DualConnectivityCellStrategy.toJson checks
        // for exactly that.
        json.put("linkField", linkField);
        json.put("time", getCreatedAt());
    }

    protected abstract int getLinkPart1();

    protected abstract int getLinkPart2();

    protected abstract int getLinkPart3();

    @Override
    public final int getLinkPart(int partNumber) {
        switch(partNumber) {
            case 1:
                return getLinkPart1();
            case 2:
                return getLinkPart2();
            case 3:
                return getLinkPart3();
        }
        // Part numbers outside 1 to 3 fall through to the unknown marker, which makes getLinkField
        // return null.
        return Integer.MAX_VALUE;
    }
}
