/*
 * Answers a 5G empty-strategy request with NrCellInfoWithTiming and forwards every other
 * technology and every other call to the next mapper.
 */
package app.cell.convert;

import app.cell.model.CellStrategy;
import app.cellinfo.nr.NrCellInfoWithTiming;

public class NrOnlyMapper extends DelegatingMapper {
    public NrOnlyMapper(CellInfoMapper next) {
        super(next);
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        if (technology == CellStrategy.Technology._5G) {
            return new NrCellInfoWithTiming(registered, cellType);
        }
        return super.mapType(technology, registered, cellType);
    }
}
