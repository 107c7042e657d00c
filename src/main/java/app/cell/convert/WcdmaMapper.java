/*
 * Converts Android CellInfoWcdma objects into strategies and refreshes existing WCDMA strategies
 * from new WCDMA identity or signal objects; other inputs continue down the chain. mapType answers
 * 3G with a WcdmaCellInfo built with the injected signal settings.
 */
package app.cell.convert;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import app.cell.model.CellStrategy;
import app.logging.Log2;
import app.reflect.Accessor;
import app.wcdma.CellInfoVisitable;
import app.wcdma.WcdmaCellInfo;

import javax.inject.Inject;
import javax.inject.Provider;

public class WcdmaMapper extends DelegatingMapper {
    private static final String TAG = "b";
    /**
     * Supplies the mapper that is asked for the empty 3G strategy, so that mapper's mapType
     * decides the concrete class.
     */
    private final Provider<CellInfoMapper> mapperProvider;
    private final Accessor signalSettings;

    @Inject
    public WcdmaMapper(CellInfoMapper next, Provider<CellInfoMapper> mapperProvider,
                       Accessor signalSettings) {
        super(next);
        this.mapperProvider = mapperProvider;
        this.signalSettings = signalSettings;
    }

    @Override
    public CellStrategy map(Object info) {
        if (info instanceof CellInfoWcdma) {
            return mapWcdma((CellInfoWcdma) info);
        }

        return super.map(info);
    }

    @Override
    public CellStrategy mapType(CellStrategy.Technology technology, boolean registered, CellStrategy.CellType cellType) {
        // Only 3G is handled here; every other technology goes to the next mapper.
        switch (technology) {
            case _3G:
                return new WcdmaCellInfo(registered, cellType, signalSettings);
            default:
                return super.mapType(technology, registered, cellType);
        }
    }

    private CellStrategy mapWcdma(CellInfoWcdma wcdma) {
        // The provider's mapper must return a non-null WcdmaCellInfo for 3G. The cell type starts
        // as UNKNOWN, and identity is applied before signal.
        WcdmaCellInfo result = (WcdmaCellInfo) mapperProvider.get().mapType(CellStrategy.Technology._3G, wcdma.isRegistered(), CellStrategy.CellType.UNKNOWN);
        return result
                .updateFromIdentity(wcdma.getCellIdentity())
                .updateFromSignal(wcdma.getCellSignalStrength());
    }

    @Override
    public CellStrategy update(CellInfoVisitable cell, Object newInfo) {
        // Signal strength is checked first, then identity, and anything else is forwarded. The
        // cell must be a WcdmaCellInfo.
        if (newInfo instanceof CellSignalStrengthWcdma) {
            return ((WcdmaCellInfo) cell).clone().updateFromSignal((CellSignalStrengthWcdma) newInfo);
        } else if (newInfo instanceof CellIdentityWcdma) {
            CellIdentityWcdma identity = (CellIdentityWcdma) newInfo;
            Log2.debug(TAG, "Using data cell identity " + identity);
            return ((WcdmaCellInfo) cell).clone().updateFromIdentity(identity);
        } else return super.update(cell, newInfo);
    }
}
