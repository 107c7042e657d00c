/*
 * Forwards every CellInfoMapper call unchanged to the next mapper and returns null when there is
 * none. Subclasses therefore override only the calls they handle and pass the rest on with super.
 * A chain built from these classes ends where next is null or at a mapper that does not delegate.
 */
package app.cell.convert;

import app.cell.model.CellStrategy;
import app.cell.model.DualConnectivityCellStrategy;
import app.cellinfo.nr.VisitableNrCell;
import app.wcdma.CellInfoVisitable;
import gsm.GsmCellNode;
import lte.LteCellNode;

public class DelegatingMapper implements CellInfoMapper {
    /**
     * May be null, and then each method here returns null instead of forwarding.
     */
    private final CellInfoMapper next;

    public DelegatingMapper(CellInfoMapper next) {
        this.next = next;
    }

    /**
     * In a chain, earlier mappers take precedence: a request reaches this forwarding only after
     * the overriding subclass has declined it.
     */
    @Override
    public CellStrategy map(Object info) {
        return next == null ? null : next.map(info);
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        return next == null ? null : next.mapType(technology, registered, cellType);
    }

    @Override
    public CellStrategy combine(CellStrategy current, CellStrategy primary) {
        return next == null ? null : next.combine(current, primary);
    }

    @Override
    public CellStrategy update(GsmCellNode cell, Object newInfo) {
        return next == null ? null : next.update(cell, newInfo);
    }

    @Override
    public CellStrategy update(CellInfoVisitable cell, Object newInfo) {
        return next == null ? null : next.update(cell, newInfo);
    }

    @Override
    public CellStrategy update(LteCellNode cell, Object newInfo) {
        return next == null ? null : next.update(cell, newInfo);
    }

    @Override
    public CellStrategy update(VisitableNrCell cell, Object newInfo) {
        return next == null ? null : next.update(cell, newInfo);
    }

    @Override
    public CellStrategy updateCombined(DualConnectivityCellStrategy cell, Object newInfo) {
        return next == null ? null : next.updateCombined(cell, newInfo);
    }
}
