/*
 * Converts Android CellInfoGsm and CellInfoLte objects into strategies, and refreshes existing GSM
 * and LTE strategies from new identity or signal-strength objects; other inputs go down the chain.
 * A conversion first gets an empty strategy through the provider's mapper, then fills it with
 * identity data and then signal data. mapType here answers 2G and 4G with GsmCellInfo and
 * LteCellInfo.
 */
package app.cell.convert;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;

import app.cell.model.CellStrategy;
import app.logging.Log2;
import gsm.GsmCellInfo;
import gsm.GsmCellNode;
import lte.LteCellInfo;
import lte.LteCellNode;

import javax.inject.Inject;
import javax.inject.Provider;

public class GsmLteMapper extends DelegatingMapper {
    private static final String TAG = "a";

    /**
     * Used instead of this instance when an empty strategy is needed, so the concrete class is
     * chosen by the provider's mapper's mapType and not necessarily by this class.
     */
    private final Provider<CellInfoMapper> mapperProvider;

    @Inject
    public GsmLteMapper(Provider<CellInfoMapper> mapperProvider, CellInfoMapper next) {
        super(next);
        this.mapperProvider = mapperProvider;
    }

    @Override
    public CellStrategy map(Object info) {
        if (info instanceof CellInfoGsm) {
            return mapGsm((CellInfoGsm) info);
        } else if (info instanceof CellInfoLte) {
            return mapLte((CellInfoLte) info);
        } else {
            return super.map(info);
        }
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        switch (technology) {
            case _2G:
                return new GsmCellInfo(registered, cellType);
            case _4G:
                return new LteCellInfo(registered, cellType);
            default:
                return super.mapType(technology, registered, cellType);
        }
    }

    /**
     * Requires the provider's mapper to return a non-null GsmCellInfo for 2G, because any other
     * type fails the cast. Registration state is copied from the platform object, and the cell
     * type starts as UNKNOWN.
     */
    private CellStrategy mapGsm(CellInfoGsm gsm) {
        CellInfoMapper mapper = mapperProvider.get();
        GsmCellInfo result = (GsmCellInfo) mapper.mapType(CellStrategy.Technology._2G, gsm.isRegistered(), CellStrategy.CellType.UNKNOWN);
        return result
                .updateIdentity(gsm.getCellIdentity())
                .updateSignal(gsm.getCellSignalStrength());
    }

    /**
     * LTE counterpart of mapGsm; the provider's mapper must return an LteCellInfo for 4G.
     */
    private CellStrategy mapLte(CellInfoLte lte) {
        CellInfoMapper mapper = mapperProvider.get();
        LteCellInfo result = (LteCellInfo) mapper.mapType(CellStrategy.Technology._4G, lte.isRegistered(), CellStrategy.CellType.UNKNOWN);
        return result
                .updateIdentity(lte.getCellIdentity())
                .updateSignal(lte.getCellSignalStrength());
    }

    @Override
    public CellStrategy update(GsmCellNode cell, Object newInfo) {
        // A signal-strength object is tried first, then an identity; anything else, such as a
        // cached strength, is forwarded. The cell must be a GsmCellInfo for the cast to succeed.
        if (newInfo instanceof CellSignalStrengthGsm) {
            return ((GsmCellInfo) cell).clone().updateSignal((CellSignalStrengthGsm) newInfo);
        } else if (newInfo instanceof CellIdentityGsm) {
            CellIdentityGsm identity = (CellIdentityGsm) newInfo;
            Log2.debug(TAG, "Using data cell identity " + identity);
            return ((GsmCellInfo) cell).clone().updateIdentity(identity);
        } else return super.update(cell, newInfo);
    }

    @Override
    public CellStrategy update(LteCellNode cell, Object newInfo) {
        if (newInfo instanceof CellSignalStrengthLte) {
            return ((LteCellInfo) cell).clone().updateSignal((CellSignalStrengthLte) newInfo);
        } else if (newInfo instanceof CellIdentityLte) {
            CellIdentityLte identity = (CellIdentityLte) newInfo;
            Log2.debug(TAG, "Using data cell identity " + identity);
            return ((LteCellInfo) cell).clone().updateIdentity(identity);
        } else return super.update(cell, newInfo);
    }
}
