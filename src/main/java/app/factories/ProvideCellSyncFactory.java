/*
 * Builds a GsmWcdmaLteFallbackMapper via CellDependenciesModule.provideCellCombiner from a
 * GsmLteFallbackMapper and an Accessor.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.GsmLteFallbackMapper;
import app.cell.convert.GsmWcdmaLteFallbackMapper;
import app.reflect.Accessor;

public final class ProvideCellSyncFactory implements Factory<GsmWcdmaLteFallbackMapper> {
    private final Provider<GsmLteFallbackMapper> gsmLteFallbackMapperProvider;
    private final Provider<Accessor> accessorProvider;

    public ProvideCellSyncFactory(Provider<GsmLteFallbackMapper> gsmLteFallbackMapperProvider, Provider<Accessor> accessorProvider) {
        this.gsmLteFallbackMapperProvider = gsmLteFallbackMapperProvider;
        this.accessorProvider = accessorProvider;
    }

    @Override
    public GsmWcdmaLteFallbackMapper get() {
        // Both dependencies are resolved on each call; ProvideCellCacheFactory builds the
        // GsmLteFallbackMapper type from a GsmWcdmaLteMapper.
        return provide(gsmLteFallbackMapperProvider.get(), accessorProvider.get());
    }

    public static ProvideCellSyncFactory create(Provider<GsmLteFallbackMapper> gsmLteFallbackMapperProvider, Provider<Accessor> accessorProvider) {
        // Static form of the constructor.
        return new ProvideCellSyncFactory(gsmLteFallbackMapperProvider, accessorProvider);
    }

    public static GsmWcdmaLteFallbackMapper provide(GsmLteFallbackMapper gsmLteFallbackMapper, Accessor accessor) {
        // A null from the module method fails with a NullPointerException.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellCombiner(gsmLteFallbackMapper, accessor));
    }
}
