/*
 * Supplies GsmTimingCellInfo for 2G and LteSignalCellInfo for 4G when asked for an empty strategy
 * by technology. Every other technology and every other call is forwarded down the chain.
 */
package app.cell.convert;

import app.cell.model.CellStrategy;
import gsm.GsmTimingCellInfo;
import lte.LteSignalCellInfo;

import javax.inject.Inject;

public class GsmLteFallbackMapper extends DelegatingMapper {
    @Inject
    public GsmLteFallbackMapper(CellInfoMapper next) {
        super(next);
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        // Only 2G and 4G are answered here.
        switch (technology) {
            case _2G:
                return new GsmTimingCellInfo(registered, cellType);
            case _4G:
                return new LteSignalCellInfo(registered, cellType);
            default:
                return super.mapType(technology, registered, cellType);
        }
    }
}
