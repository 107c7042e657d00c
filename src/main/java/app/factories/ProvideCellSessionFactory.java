/*
 * Builds the CellInfoMapper by passing SdkConfig and providers of eight mapper types to
 * CellDependenciesModule.provideCellSource. The other factories in this package link those types
 * in a chain, each built from an instance of the one before: GsmLteMapper, WcdmaMapper,
 * GsmWcdmaLteMapper, GsmLteFallbackMapper, GsmWcdmaLteFallbackMapper, NrMapper,
 * GsmWcdmaLteNrMapper, NrOnlyMapper. GsmLteMapper, WcdmaMapper and NrMapper each take a
 * CellInfoMapper provider in turn. Keeping every mapper here as a Provider means building the
 * CellInfoMapper does not first require any of them.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.CellInfoMapper;
import app.cell.convert.GsmLteFallbackMapper;
import app.cell.convert.GsmLteMapper;
import app.cell.convert.GsmWcdmaLteFallbackMapper;
import app.cell.convert.GsmWcdmaLteMapper;
import app.cell.convert.GsmWcdmaLteNrMapper;
import app.cell.convert.NrMapper;
import app.cell.convert.NrOnlyMapper;
import app.cell.convert.WcdmaMapper;
import app.di.SdkConfig;

public final class ProvideCellSessionFactory implements Factory<CellInfoMapper> {
    /**
     * The only dependency resolved when get runs.
     */
    private final Provider<SdkConfig> sdkConfigProvider;
    /**
     * Head of the chain, built from a CellInfoMapper provider and a TerminalMapper.
     */
    private final Provider<GsmLteMapper> gsmLteMapperProvider;
    private final Provider<WcdmaMapper> wcdmaMapperProvider;
    private final Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapperProvider;
    private final Provider<GsmLteFallbackMapper> gsmLteFallbackMapperProvider;
    private final Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapperProvider;
    private final Provider<NrMapper> nrMapperProvider;
    private final Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapperProvider;
    /**
     * End of the chain, built from a GsmWcdmaLteNrMapper.
     */
    private final Provider<NrOnlyMapper> nrOnlyMapperProvider;

    /**
     * Only stores the nine providers.
     */
    public ProvideCellSessionFactory(Provider<SdkConfig> sdkConfigProvider, Provider<GsmLteMapper> gsmLteMapperProvider, Provider<WcdmaMapper> wcdmaMapperProvider, Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapperProvider, Provider<GsmLteFallbackMapper> gsmLteFallbackMapperProvider, Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapperProvider, Provider<NrMapper> nrMapperProvider, Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapperProvider, Provider<NrOnlyMapper> nrOnlyMapperProvider) {
        this.sdkConfigProvider = sdkConfigProvider;
        this.gsmLteMapperProvider = gsmLteMapperProvider;
        this.wcdmaMapperProvider = wcdmaMapperProvider;
        this.gsmWcdmaLteMapperProvider = gsmWcdmaLteMapperProvider;
        this.gsmLteFallbackMapperProvider = gsmLteFallbackMapperProvider;
        this.gsmWcdmaLteFallbackMapperProvider = gsmWcdmaLteFallbackMapperProvider;
        this.nrMapperProvider = nrMapperProvider;
        this.gsmWcdmaLteNrMapperProvider = gsmWcdmaLteNrMapperProvider;
        this.nrOnlyMapperProvider = nrOnlyMapperProvider;
    }

    @Override
    public CellInfoMapper get() {
        // Passes all eight mapper providers unresolved, so this call constructs no mapper; only
        // the module method can obtain one.
        return provide(sdkConfigProvider.get(), gsmLteMapperProvider, wcdmaMapperProvider, gsmWcdmaLteMapperProvider, gsmLteFallbackMapperProvider, gsmWcdmaLteFallbackMapperProvider, nrMapperProvider, gsmWcdmaLteNrMapperProvider, nrOnlyMapperProvider);
    }

    public static ProvideCellSessionFactory create(Provider<SdkConfig> sdkConfigProvider, Provider<GsmLteMapper> gsmLteMapperProvider, Provider<WcdmaMapper> wcdmaMapperProvider, Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapperProvider, Provider<GsmLteFallbackMapper> gsmLteFallbackMapperProvider, Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapperProvider, Provider<NrMapper> nrMapperProvider, Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapperProvider, Provider<NrOnlyMapper> nrOnlyMapperProvider) {
        // Static form of the constructor.
        return new ProvideCellSessionFactory(sdkConfigProvider, gsmLteMapperProvider, wcdmaMapperProvider, gsmWcdmaLteMapperProvider, gsmLteFallbackMapperProvider, gsmWcdmaLteFallbackMapperProvider, nrMapperProvider, gsmWcdmaLteNrMapperProvider, nrOnlyMapperProvider);
    }

    public static CellInfoMapper provide(SdkConfig sdkConfig, Provider<GsmLteMapper> gsmLteMapperProvider, Provider<WcdmaMapper> wcdmaMapperProvider, Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapperProvider, Provider<GsmLteFallbackMapper> gsmLteFallbackMapperProvider, Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapperProvider, Provider<NrMapper> nrMapperProvider, Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapperProvider, Provider<NrOnlyMapper> nrOnlyMapperProvider) {
        // A null CellInfoMapper from the module fails here with a NullPointerException rather than
        // reaching injection sites.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellSource(sdkConfig, gsmLteMapperProvider, wcdmaMapperProvider, gsmWcdmaLteMapperProvider, gsmLteFallbackMapperProvider, gsmWcdmaLteFallbackMapperProvider, nrMapperProvider, gsmWcdmaLteNrMapperProvider, nrOnlyMapperProvider));
    }
}
