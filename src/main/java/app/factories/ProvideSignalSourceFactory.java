/*
 * Builds a GsmLteMapper via CellDependenciesModule.provideCellCache from a TerminalMapper and a
 * CellInfoMapper provider.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cell.convert.CellInfoMapper;
import app.cell.convert.GsmLteMapper;
import app.cell.convert.TerminalMapper;

public final class ProvideSignalSourceFactory implements Factory<GsmLteMapper> {
    private final Provider<CellInfoMapper> cellInfoMapperProvider;
    private final Provider<TerminalMapper> terminalMapperProvider;

    public ProvideSignalSourceFactory(Provider<CellInfoMapper> cellInfoMapperProvider, Provider<TerminalMapper> terminalMapperProvider) {
        this.cellInfoMapperProvider = cellInfoMapperProvider;
        this.terminalMapperProvider = terminalMapperProvider;
    }

    @Override
    public GsmLteMapper get() {
        // TerminalMapper is resolved now, while CellInfoMapper stays a Provider.
        // ProvideCellSessionFactory builds CellInfoMapper from a GsmLteMapper provider, so neither
        // needs the other to exist first.
        return provide(cellInfoMapperProvider, terminalMapperProvider.get());
    }

    public static ProvideSignalSourceFactory create(Provider<CellInfoMapper> cellInfoMapperProvider, Provider<TerminalMapper> terminalMapperProvider) {
        // Static form of the constructor.
        return new ProvideSignalSourceFactory(cellInfoMapperProvider, terminalMapperProvider);
    }

    public static GsmLteMapper provide(Provider<CellInfoMapper> cellInfoMapperProvider, TerminalMapper terminalMapper) {
        // A null from the module method becomes a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideCellCache(cellInfoMapperProvider, terminalMapper));
    }
}
