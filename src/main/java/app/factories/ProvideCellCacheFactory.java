/*
 * Builds a GsmLteFallbackMapper by resolving a GsmWcdmaLteMapper and passing it to
 * CellDependenciesModule.provideCellMapper.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.GsmLteFallbackMapper;
import app.cell.convert.GsmWcdmaLteMapper;

public final class ProvideCellCacheFactory implements Factory<GsmLteFallbackMapper> {
    private final Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapperProvider;

    public ProvideCellCacheFactory(Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapperProvider) {
        this.gsmWcdmaLteMapperProvider = gsmWcdmaLteMapperProvider;
    }

    @Override
    public GsmLteFallbackMapper get() {
        // The GsmWcdmaLteMapper is resolved again on every call.
        return provide(gsmWcdmaLteMapperProvider.get());
    }

    public static ProvideCellCacheFactory create(Provider<GsmWcdmaLteMapper> gsmWcdmaLteMapperProvider) {
        // Static form of the constructor.
        return new ProvideCellCacheFactory(gsmWcdmaLteMapperProvider);
    }

    public static GsmLteFallbackMapper provide(GsmWcdmaLteMapper gsmWcdmaLteMapper) {
        // checkNotNullFromProvides throws a NullPointerException if the module method returns
        // null, so no null leaves this factory.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellMapper(gsmWcdmaLteMapper));
    }
}
