/*
 * Supplies empty strategies by technology: GsmArfcnCellInfo for 2G, WcdmaUarfcnCellInfo for 3G and
 * LteEarfcnCellInfo for 4G. Any other technology, and every other call, passes to the next mapper.
 */
package app.cell.convert;

import app.cell.model.CellStrategy;
import app.reflect.Accessor;
import app.wcdma.WcdmaUarfcnCellInfo;
import gsm.GsmArfcnCellInfo;
import lte.LteEarfcnCellInfo;

import javax.inject.Inject;

public class GsmWcdmaLteMapper extends DelegatingMapper {
    /**
     * Handed only to the 3G strategy; the 2G and 4G constructors take just the registration state
     * and cell type.
     */
    private final Accessor signalSettings;

    @Inject
    public GsmWcdmaLteMapper(CellInfoMapper next, Accessor signalSettings) {
        super(next);
        this.signalSettings = signalSettings;
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        switch (technology) {
            case _2G:
                return new GsmArfcnCellInfo(registered, cellType);
            case _3G:
                return new WcdmaUarfcnCellInfo(registered, cellType, signalSettings);
            case _4G:
                return new LteEarfcnCellInfo(registered, cellType);
            default:
                return super.mapType(technology, registered, cellType);
        }
    }
}
