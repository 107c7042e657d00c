/*
 * Builds a CellListSource through CellDependenciesModule.provideCellSignalSource from a
 * TelephonyCellSource, a CellInfoMapper and the LiveDataTransformations helper.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.CellInfoMapper;
import app.cell.source.CellListSource;
import app.cell.source.TelephonyCellSource;
import app.livedata.LiveDataTransformations;

public final class ProvideCellPresenterFactory implements Factory<CellListSource> {
    private final Provider<TelephonyCellSource> telephonyCellSourceProvider;
    private final Provider<CellInfoMapper> cellInfoMapperProvider;
    private final Provider<LiveDataTransformations> transformationsProvider;

    public ProvideCellPresenterFactory(Provider<TelephonyCellSource> telephonyCellSourceProvider, Provider<CellInfoMapper> cellInfoMapperProvider, Provider<LiveDataTransformations> transformationsProvider) {
        this.telephonyCellSourceProvider = telephonyCellSourceProvider;
        this.cellInfoMapperProvider = cellInfoMapperProvider;
        this.transformationsProvider = transformationsProvider;
    }

    @Override
    public CellListSource get() {
        // Unlike the mapper factories, this one resolves CellInfoMapper to an instance, so a
        // mapper exists before the CellListSource is created; all three dependencies are queried
        // again on each call.
        return provide(telephonyCellSourceProvider.get(), cellInfoMapperProvider.get(), transformationsProvider.get());
    }

    public static ProvideCellPresenterFactory create(Provider<TelephonyCellSource> telephonyCellSourceProvider, Provider<CellInfoMapper> cellInfoMapperProvider, Provider<LiveDataTransformations> transformationsProvider) {
        // Static form of the constructor.
        return new ProvideCellPresenterFactory(telephonyCellSourceProvider, cellInfoMapperProvider, transformationsProvider);
    }

    public static CellListSource provide(TelephonyCellSource telephonyCellSource, CellInfoMapper cellInfoMapper, LiveDataTransformations transformations) {
        // A null from the module method becomes a NullPointerException.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellSignalSource(telephonyCellSource, cellInfoMapper, transformations));
    }
}
