/*
 * Dagger module that picks cell-info, cell-list and signal-strength implementations by the API
 * level that SdkConfig reports. The mappers form a chain: each provider method builds one mapper
 * around the next older one, from GsmLteMapper up to NrOnlyMapper. provideCellSource hands out the
 * newest mapper the API level allows. GsmLteMapper, WcdmaMapper and NrMapper also receive a
 * Provider<CellInfoMapper>, a lazy handle back to that selected mapper. provideCellSignalSource
 * then wires the selected mapper into the cell list source.
 */
package app.factories;

import android.os.Build;

import dagger.Module;
import dagger.Provides;

import javax.inject.Provider;

import app.cell.convert.CellInfoMapper;
import app.cell.convert.GsmLteFallbackMapper;
import app.cell.convert.GsmLteMapper;
import app.cell.convert.GsmWcdmaLteFallbackMapper;
import app.cell.convert.GsmWcdmaLteMapper;
import app.cell.convert.GsmWcdmaLteNrMapper;
import app.cell.convert.NrMapper;
import app.cell.convert.NrOnlyMapper;
import app.cell.convert.TerminalMapper;
import app.cell.convert.WcdmaMapper;
import app.cell.source.CellListSource;
import app.cell.source.DualCellSource;
import app.cell.source.TelephonyCellSource;
import app.cells.CellInfoSource;
import app.cells.ExecutorCellInfoSource;
import app.cells.PhoneCellInfoSource;
import app.cells.TimestampMillisCellInfoSource;
import app.di.SdkConfig;
import app.livedata.LiveDataTransformations;
import app.reflect.Accessor;
import app.signal.CellSignalStrengthSource;
import app.signal.LegacySignalStrengthSource;
import app.signal.SignalStrengthSource;

@Module
public class CellDependenciesModule {

    @Provides
    static CellInfoMapper provideCellSource(
            SdkConfig config,
            Provider<GsmLteMapper> gsmLteMapper,
            Provider<WcdmaMapper> wcdmaMapper,
            Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapper,
            Provider<GsmLteFallbackMapper> gsmLteFallbackMapper,
            Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapper,
            Provider<NrMapper> nrMapper,
            Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapper,
            Provider<NrOnlyMapper> nrOnlyMapper
    ) {
        // Checks run from newest to oldest and the first match wins, so they must stay in
        // descending order. Only the chosen Provider is called, so unselected top-level mappers
        // are not built here, although the chosen one pulls in every older mapper it wraps.
        // Example: API 27 fails the 28 check and passes the 26 check, giving GsmLteFallbackMapper.
        // Anything below 18 gets GsmLteMapper.
        if (config.getApiLevel() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return nrOnlyMapper.get();// 34
        }

        if (config.getApiLevel() >= Build.VERSION_CODES.R) {
            return gsmWcdmaLteNrMapper.get();// 30
        }

        if (config.getApiLevel() >= Build.VERSION_CODES.Q) {
            return nrMapper.get();// 29
        }
        if (config.getApiLevel() >= Build.VERSION_CODES.P) {
            return gsmWcdmaLteFallbackMapper.get();// 28
        }
        if (config.getApiLevel() >= Build.VERSION_CODES.O) {
            return gsmLteFallbackMapper.get();// 26
        }
        if (config.getApiLevel() >= Build.VERSION_CODES.N) {
            return gsmWcdmaLteMapper.get();// 24
        }
        if (config.getApiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return wcdmaMapper.get();// 18
        }

        return gsmLteMapper.get();
    }

    @Provides
    static GsmLteMapper provideCellCache(Provider<CellInfoMapper> mapperProvider, TerminalMapper terminalMapper) {
        return new GsmLteMapper(mapperProvider, terminalMapper);
    }

    @Provides
    static WcdmaMapper provideCellTracker(Provider<CellInfoMapper> mapperProvider, GsmLteMapper gsmLteMapper, Accessor accessor) {
        return new WcdmaMapper(gsmLteMapper, mapperProvider, accessor);
    }

    @Provides
    static GsmWcdmaLteMapper provideCellFilter(WcdmaMapper wcdmaMapper, Accessor accessor) {
        return new GsmWcdmaLteMapper(wcdmaMapper, accessor);
    }

    @Provides
    static GsmLteFallbackMapper provideCellMapper(GsmWcdmaLteMapper gsmWcdmaLteMapper) {
        return new GsmLteFallbackMapper(gsmWcdmaLteMapper);
    }

    @Provides
    static GsmWcdmaLteFallbackMapper provideCellCombiner(GsmLteFallbackMapper gsmLteFallbackMapper, Accessor accessor) {
        return new GsmWcdmaLteFallbackMapper(gsmLteFallbackMapper, accessor);
    }

    @Provides
    static NrMapper provideCellSupplier(Provider<CellInfoMapper> mapperProvider, GsmWcdmaLteFallbackMapper gsmWcdmaLteFallbackMapper) {
        return new NrMapper(gsmWcdmaLteFallbackMapper, mapperProvider);
    }

    @Provides
    static GsmWcdmaLteNrMapper provideCellResolver(NrMapper nrMapper, Accessor accessor) {
        return new GsmWcdmaLteNrMapper(nrMapper, accessor);
    }

    @Provides
    static NrOnlyMapper provideCellReader(GsmWcdmaLteNrMapper gsmWcdmaLteNrMapper) {
        return new NrOnlyMapper(gsmWcdmaLteNrMapper);
    }

    @Provides
    static CellInfoSource provideNetworkSource(SdkConfig config, Provider<PhoneCellInfoSource> phoneCellInfoSource, Provider<ExecutorCellInfoSource> executorCellInfoSource, Provider<TimestampMillisCellInfoSource> timestampMillisCellInfoSource) {
        if (config.getApiLevel() >= Build.VERSION_CODES.R) {
            return timestampMillisCellInfoSource.get();
        }
        if (config.getApiLevel() >= Build.VERSION_CODES.Q) {
            return executorCellInfoSource.get();
        }
        return phoneCellInfoSource.get();
    }

    @Provides
    static SignalStrengthSource provideScannerSource(SdkConfig config, Provider<LegacySignalStrengthSource> legacySignalStrengthProvider, Provider<CellSignalStrengthSource> cellSignalStrengthSourceProvider) {
        if (config.getApiLevel() >= Build.VERSION_CODES.Q) {
            return cellSignalStrengthSourceProvider.get();
        } else {
            return legacySignalStrengthProvider.get();
        }
    }

    @Provides
    static CellListSource provideCellSignalSource(TelephonyCellSource telephonyCellSource, CellInfoMapper converter, LiveDataTransformations transformer) {
        return new DualCellSource(telephonyCellSource, converter, transformer);
    }
}
