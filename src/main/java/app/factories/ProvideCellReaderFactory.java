/*
 * Builds an NrOnlyMapper via CellDependenciesModule.provideCellReader from a GsmWcdmaLteNrMapper.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.GsmWcdmaLteNrMapper;
import app.cell.convert.NrOnlyMapper;

public final class ProvideCellReaderFactory implements Factory<NrOnlyMapper> {
    private final Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapperProvider;

    public ProvideCellReaderFactory(Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapperProvider) {
        this.gsmWcdmaLteNrMapperProvider = gsmWcdmaLteNrMapperProvider;
    }

    @Override
    public NrOnlyMapper get() {
        // Each call asks the provider again for the GsmWcdmaLteNrMapper.
        return provide(gsmWcdmaLteNrMapperProvider.get());
    }

    public static ProvideCellReaderFactory create(Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNrMapperProvider) {
        // Static form of the constructor.
        return new ProvideCellReaderFactory(gsmWcdmaLteNrMapperProvider);
    }

    public static NrOnlyMapper provide(GsmWcdmaLteNrMapper gsmWcdmaLteNrMapper) {
        // checkNotNullFromProvides turns a null result into a NullPointerException.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellReader(gsmWcdmaLteNrMapper));
    }
}
