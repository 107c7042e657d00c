/*
 * Defines the operations of a chain of cell mappers: turning a platform cell info object into a
 * CellStrategy, creating an empty strategy for a technology, pairing two strategies, and producing
 * an updated strategy from a cell plus new identity or signal data.
 */
package app.cell.convert;

import app.cell.model.CellStrategy;
import app.cell.model.DualConnectivityCellStrategy;
import app.cellinfo.nr.VisitableNrCell;
import app.wcdma.CellInfoVisitable;
import gsm.GsmCellNode;
import lte.LteCellNode;

public interface CellInfoMapper {
    CellStrategy map(Object info);

    CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType);

    CellStrategy combine(CellStrategy current, CellStrategy primary);

    CellStrategy update(GsmCellNode cell, Object newInfo);

    CellStrategy update(CellInfoVisitable cell, Object newInfo);

    CellStrategy update(LteCellNode cell, Object newInfo);

    CellStrategy update(VisitableNrCell cell, Object newInfo);

    CellStrategy updateCombined(DualConnectivityCellStrategy cell, Object strength);
}
