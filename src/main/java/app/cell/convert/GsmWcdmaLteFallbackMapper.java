/*
 * Supplies empty strategies by technology: GsmOperatorCellInfo for 2G, WcdmaMccMncCellInfo for 3G
 * and LteBandwidthCellInfo for 4G. Other technologies and all other calls are forwarded to the
 * next mapper.
 */
package app.cell.convert;

import app.cell.model.CellStrategy;
import app.reflect.Accessor;
import app.wcdma.WcdmaMccMncCellInfo;
import gsm.GsmOperatorCellInfo;
import lte.LteBandwidthCellInfo;

import javax.inject.Inject;

public class GsmWcdmaLteFallbackMapper extends DelegatingMapper {
    /**
     * Passed only to the 3G strategy it creates; the 2G and 4G strategies are built without it.
     */
    private final Accessor signalSettings;

    @Inject
    public GsmWcdmaLteFallbackMapper(CellInfoMapper next, Accessor signalSettings) {
        super(next);
        this.signalSettings = signalSettings;
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        switch (technology) {
            case _2G:
                return new GsmOperatorCellInfo(registered, cellType);
            case _3G:
                return new WcdmaMccMncCellInfo(registered, cellType, signalSettings);
            case _4G:
                return new LteBandwidthCellInfo(registered, cellType);
            default:
                return super.mapType(technology, registered, cellType);
        }
    }
}
