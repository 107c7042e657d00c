/*
 * Ends the mapper chain. Conversions and empty-strategy requests that reach it are logged as
 * unknown and yield null. combine pairs two strategies into a DualConnectivityCellStrategy, and
 * updates succeed only for cached signal strengths. A cached strength is applied by passing the
 * cell's raw signal strength back through the provider's mapper via the cell's accept.
 */
package app.cell.convert;

import app.cell.model.CellStrategy;
import app.cell.model.DualConnectivityCellStrategy;
import app.cellinfo.nr.VisitableNrCell;
import app.logging.Log2;
import app.signal.SignalStrengthCache;
import app.wcdma.CellInfoVisitable;
import gsm.GsmCellNode;
import lte.LteCellNode;

import javax.inject.Inject;
import javax.inject.Provider;

public class TerminalMapper implements CellInfoMapper {
    private static final String TAG = "i";
    private final Provider<CellInfoMapper> mapperProvider;

    @Inject
    public TerminalMapper(Provider<CellInfoMapper> mapperProvider) {
        this.mapperProvider = mapperProvider;
    }

    @Override
    public CellStrategy map(Object info) {
        Log2.info(TAG, "Unknown cell info type " + typeName(info));
        return null;
    }

    /**
     * Returns the simple class name, or "null" for a null argument, so that logging never
     * dereferences null.
     */
    private String typeName(Object info) {
        if (info == null) {
            return "null";
        }
        Class<?> type = info.getClass();
        return type.getSimpleName();
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        Log2.info(TAG, "Unknown cell type " + technology);
        return null;
    }

    @Override
    public CellStrategy combine(CellStrategy current, CellStrategy primary) {
        return new DualConnectivityCellStrategy(current, primary);
    }

    @Override
    public CellStrategy update(GsmCellNode cell, Object newInfo) {
        return updateWith(cell, newInfo);
    }

    @Override
    public CellStrategy update(LteCellNode cell, Object newInfo) {
        return updateWith(cell, newInfo);
    }

    @Override
    public CellStrategy update(VisitableNrCell cell, Object newInfo) {
        return updateWith(cell, newInfo);
    }

    @Override
    public CellStrategy update(CellInfoVisitable cell, Object newInfo) {
        return updateWith(cell, newInfo);
    }

    /**
     * Tries the new info against the current cell first and, if that yields null, against the
     * primary cell; a success replaces only that half. If both fail, the combined cell is treated
     * like any other cell.
     */
    @Override
    public CellStrategy updateCombined(DualConnectivityCellStrategy cell, Object newInfo) {
        CellStrategy current = cell.current.accept(mapperProvider.get(), newInfo);
        if (current != null) {
            return new DualConnectivityCellStrategy(current, cell.primary);
        }

        CellStrategy primary = cell.primary.accept(mapperProvider.get(), newInfo);
        if (primary != null) {
            return new DualConnectivityCellStrategy(cell.current, primary);
        }

        return updateWith(cell, newInfo);
    }

    /**
     * Only a SignalStrengthCache.CachedSignalStrength can be applied here; any other value is
     * logged and null is returned.
     */
    private CellStrategy updateWith(CellStrategy cell, Object newInfo) {
        if (newInfo instanceof SignalStrengthCache.CachedSignalStrength) {
            return applyStrength(cell, (SignalStrengthCache.CachedSignalStrength)newInfo);
        } else {
            return logUpdateError(cell, newInfo);
        }
    }

    private CellStrategy logUpdateError(Object cell, Object newInfo) {
        Log2.info(TAG, "Cannot update " + typeName(cell) + " with " + typeName(newInfo));
        return null;
    }

    /**
     * Applies the cached raw strength when the cell's CQI is Integer.MAX_VALUE or the cell was
     * created before the cache entry was updated. For example, createdAt 100 with updatedAt 150
     * applies the strength, while createdAt 200 logs and returns null.
     */
    private CellStrategy applyStrength(CellStrategy cell,
                                       SignalStrengthCache.CachedSignalStrength cachedStrength) {
        if (cell.getCqi() == Integer.MAX_VALUE || cell.getCreatedAt() < cachedStrength.updatedAt) {
            Log2.debug(TAG, "Strength info newer - applying");
            return cell.accept(mapperProvider.get(), cachedStrength.cellSignalStrength);
        } else {
            return logUpdateError(cell, cachedStrength);
        }
    }
}
