/*
 * Builds a GsmWcdmaLteNrMapper via CellDependenciesModule.provideCellResolver from an NrMapper and
 * an Accessor.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.GsmWcdmaLteNrMapper;
import app.cell.convert.NrMapper;
import app.reflect.Accessor;

public final class ProvideCellMonitorFactory implements Factory<GsmWcdmaLteNrMapper> {
    private final Provider<NrMapper> nrMapperProvider;
    private final Provider<Accessor> accessorProvider;

    public ProvideCellMonitorFactory(Provider<NrMapper> nrMapperProvider, Provider<Accessor> accessorProvider) {
        this.nrMapperProvider = nrMapperProvider;
        this.accessorProvider = accessorProvider;
    }

    @Override
    public GsmWcdmaLteNrMapper get() {
        // Both dependencies are resolved to instances on every call, so an NrMapper must be
        // obtainable before this mapper is built.
        return provide(nrMapperProvider.get(), accessorProvider.get());
    }

    public static ProvideCellMonitorFactory create(Provider<NrMapper> nrMapperProvider, Provider<Accessor> accessorProvider) {
        return new ProvideCellMonitorFactory(nrMapperProvider, accessorProvider);
    }

    public static GsmWcdmaLteNrMapper provide(NrMapper nrMapper, Accessor accessor) {
        // A null from the module method fails with a NullPointerException.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellResolver(nrMapper, accessor));
    }
}
