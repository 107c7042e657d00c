/*
 * Supplies empty strategies for 2G, 3G, 4G and 5G: GsmRssiCellInfo, WcdmaEcNoCellInfo,
 * LteBandsCellInfo and NrCellInfoWithBands in that order. Other technology values and all other
 * calls go to the next mapper.
 */
package app.cell.convert;

import app.cell.model.CellStrategy;
import app.cellinfo.nr.NrCellInfoWithBands;
import app.reflect.Accessor;
import app.wcdma.WcdmaEcNoCellInfo;
import gsm.GsmRssiCellInfo;
import lte.LteBandsCellInfo;

import javax.inject.Inject;

public class GsmWcdmaLteNrMapper extends DelegatingMapper {
    /**
     * Given only to the 3G strategy.
     */
    private final Accessor signalSettings;

    @Inject
    public GsmWcdmaLteNrMapper(CellInfoMapper next, Accessor signalSettings) {
        super(next);
        this.signalSettings = signalSettings;
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        switch (technology) {
            case _2G:
                return new GsmRssiCellInfo(registered, cellType);
            case _3G:
                return new WcdmaEcNoCellInfo(registered, cellType, signalSettings);
            case _4G:
                return new LteBandsCellInfo(registered, cellType);
            case _5G:
                return new NrCellInfoWithBands(registered, cellType);
            // Reached for any technology value outside the four cases above.
            default:
                return super.mapType(technology, registered, cellType);
        }
    }
}
