/*
 * Builds a GsmWcdmaLteMapper via CellDependenciesModule.provideCellFilter from a WcdmaMapper and
 * an Accessor.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.GsmWcdmaLteMapper;
import app.cell.convert.WcdmaMapper;
import app.reflect.Accessor;

public final class ProvideCellStoreFactory implements Factory<GsmWcdmaLteMapper> {
    private final Provider<WcdmaMapper> wcdmaMapperProvider;
    private final Provider<Accessor> accessorProvider;

    public ProvideCellStoreFactory(Provider<WcdmaMapper> wcdmaMapperProvider, Provider<Accessor> accessorProvider) {
        this.wcdmaMapperProvider = wcdmaMapperProvider;
        this.accessorProvider = accessorProvider;
    }

    @Override
    public GsmWcdmaLteMapper get() {
        // Both are resolved on every call, so a WcdmaMapper must exist before this mapper is
        // built.
        return provide(wcdmaMapperProvider.get(), accessorProvider.get());
    }

    public static ProvideCellStoreFactory create(Provider<WcdmaMapper> wcdmaMapperProvider, Provider<Accessor> accessorProvider) {
        // Static form of the constructor.
        return new ProvideCellStoreFactory(wcdmaMapperProvider, accessorProvider);
    }

    public static GsmWcdmaLteMapper provide(WcdmaMapper wcdmaMapper, Accessor accessor) {
        // A null from the module method becomes a NullPointerException.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellFilter(wcdmaMapper, accessor));
    }
}
