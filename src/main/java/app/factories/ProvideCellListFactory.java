/*
 * Builds an NrMapper via CellDependenciesModule.provideCellSupplier from a resolved
 * GsmWcdmaLteFallbackMapper and an unresolved CellInfoMapper provider.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.CellInfoMapper;
import app.cell.convert.GsmWcdmaLteFallbackMapper;
import app.cell.convert.NrMapper;

public final class ProvideCellListFactory implements Factory<NrMapper> {
    private final Provider<CellInfoMapper> cellInfoMapperProvider;
    private final Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapperProvider;

    public ProvideCellListFactory(Provider<CellInfoMapper> cellInfoMapperProvider, Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapperProvider) {
        this.cellInfoMapperProvider = cellInfoMapperProvider;
        this.gsmWcdmaLteFallbackMapperProvider = gsmWcdmaLteFallbackMapperProvider;
    }

    @Override
    public NrMapper get() {
        // The CellInfoMapper stays a Provider because CellInfoMapper is built from an NrMapper
        // provider; the fallback mapper is resolved again on every call.
        return provide(cellInfoMapperProvider, gsmWcdmaLteFallbackMapperProvider.get());
    }

    public static ProvideCellListFactory create(Provider<CellInfoMapper> cellInfoMapperProvider, Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallbackMapperProvider) {
        // Static form of the constructor.
        return new ProvideCellListFactory(cellInfoMapperProvider, gsmWcdmaLteFallbackMapperProvider);
    }

    public static NrMapper provide(Provider<CellInfoMapper> cellInfoMapperProvider, GsmWcdmaLteFallbackMapper gsmWcdmaLteFallbackMapper) {
        // A null from the module method raises a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellSupplier(cellInfoMapperProvider, gsmWcdmaLteFallbackMapper));
    }
}
