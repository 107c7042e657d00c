/*
 * Converts Android CellInfoNr objects into strategies and refreshes existing NR strategies from
 * new NR identity or signal objects, passing everything else down the chain. Its mapType also
 * answers 2G, 4G and 5G with GsmBitErrorCellInfo, LteRssiCellInfo and NrCellInfo. A conversion
 * asks the provider's mapper for an empty 5G strategy, then applies identity and then signal.
 */
package app.cell.convert;

import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthNr;

import app.cell.model.CellStrategy;
import app.cellinfo.nr.NrCellInfo;
import app.cellinfo.nr.VisitableNrCell;
import app.logging.Log2;
import gsm.GsmBitErrorCellInfo;
import lte.LteRssiCellInfo;

import javax.inject.Inject;
import javax.inject.Provider;

public class NrMapper extends DelegatingMapper {
    private static final String TAG = "f";
    /**
     * Queried for the empty 5G strategy, so the class is picked by the provider's mapper's mapType
     * and not necessarily by this one.
     */
    private final Provider<CellInfoMapper> mapperProvider;

    @Inject
    public NrMapper(CellInfoMapper next, Provider<CellInfoMapper> mapperProvider) {
        super(next);
        this.mapperProvider = mapperProvider;
    }

    @Override
    public CellStrategy map(Object info) {
        if (info instanceof CellInfoNr) {
            return mapNr((CellInfoNr) info);
        } else {
            return super.map(info);
        }
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        switch (technology) {
            case _2G:
                return new GsmBitErrorCellInfo(registered, cellType);
            case _4G:
                return new LteRssiCellInfo(registered, cellType);
            case _5G:
                return new NrCellInfo(registered, cellType);
            default:
                return super.mapType(technology, registered, cellType);
        }
    }

    private CellStrategy mapNr(CellInfoNr nr) {
        CellInfoMapper mapper = mapperProvider.get();
        // The result must be a non-null NrCellInfo for the cast and the calls that follow.
        NrCellInfo result = (NrCellInfo) mapper.mapType(CellStrategy.Technology._5G, nr.isRegistered(), CellStrategy.CellType.UNKNOWN);
        // The platform's CellInfoNr returns the general CellIdentity and CellSignalStrength types,
        // which is why they are cast to their NR forms.
        return result
                .updateIdentity((CellIdentityNr) nr.getCellIdentity())
                .updateSignal((CellSignalStrengthNr) nr.getCellSignalStrength());
    }

    @Override
    public CellStrategy update(VisitableNrCell cell, Object newInfo) {
        // Signal strength is checked before identity, and other values are forwarded. The cell
        // must be an NrCellInfo.
        if (newInfo instanceof CellSignalStrengthNr) {
            return ((NrCellInfo) cell).clone().updateSignal((CellSignalStrengthNr) newInfo);
        } else if (newInfo instanceof CellIdentityNr) {
            CellIdentityNr identity = (CellIdentityNr) newInfo;
            Log2.debug(TAG, "Using data cell identity " + identity);
            return ((NrCellInfo) cell).clone().updateIdentity(identity);
        } else return super.update(cell, newInfo);
    }
}
