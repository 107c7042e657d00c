/*
 * Builds a WcdmaMapper through CellDependenciesModule.provideCellTracker from a GsmLteMapper, an
 * Accessor and a CellInfoMapper provider.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.CellInfoMapper;
import app.cell.convert.GsmLteMapper;
import app.cell.convert.WcdmaMapper;
import app.reflect.Accessor;

public final class ProvideCellInfoRepositoryFactory implements Factory<WcdmaMapper> {
    private final Provider<CellInfoMapper> cellInfoMapperProvider;
    private final Provider<GsmLteMapper> gsmLteMapperProvider;
    private final Provider<Accessor> accessorProvider;

    /**
     * Only stores the providers.
     */
    public ProvideCellInfoRepositoryFactory(Provider<CellInfoMapper> cellInfoMapperProvider, Provider<GsmLteMapper> gsmLteMapperProvider, Provider<Accessor> accessorProvider) {
        this.cellInfoMapperProvider = cellInfoMapperProvider;
        this.gsmLteMapperProvider = gsmLteMapperProvider;
        this.accessorProvider = accessorProvider;
    }

    @Override
    public WcdmaMapper get() {
        // GsmLteMapper and Accessor are resolved now, but CellInfoMapper stays a Provider.
        // CellInfoMapper is itself built from a WcdmaMapper provider, so neither type has to exist
        // before the other.
        return provide(cellInfoMapperProvider, gsmLteMapperProvider.get(), accessorProvider.get());
    }

    public static ProvideCellInfoRepositoryFactory create(Provider<CellInfoMapper> cellInfoMapperProvider, Provider<GsmLteMapper> gsmLteMapperProvider, Provider<Accessor> accessorProvider) {
        return new ProvideCellInfoRepositoryFactory(cellInfoMapperProvider, gsmLteMapperProvider, accessorProvider);
    }

    public static WcdmaMapper provide(Provider<CellInfoMapper> cellInfoMapperProvider, GsmLteMapper gsmLteMapper, Accessor accessor) {
        // A null result from the module method becomes a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellTracker(cellInfoMapperProvider, gsmLteMapper, accessor));
    }
}
