/*
 * Yields a SignalStrengthSource from CellDependenciesModule.provideScannerSource, given SdkConfig
 * and providers of the legacy and per-cell signal strength sources.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.di.SdkConfig;
import app.signal.CellSignalStrengthSource;
import app.signal.LegacySignalStrengthSource;
import app.signal.SignalStrengthSource;

public final class ProvideCellRepositoryFactory implements Factory<SignalStrengthSource> {
    private final Provider<SdkConfig> sdkConfigProvider;
    private final Provider<LegacySignalStrengthSource> legacySourceProvider;
    private final Provider<CellSignalStrengthSource> cellSourceProvider;

    public ProvideCellRepositoryFactory(Provider<SdkConfig> sdkConfigProvider, Provider<LegacySignalStrengthSource> legacySourceProvider, Provider<CellSignalStrengthSource> cellSourceProvider) {
        this.sdkConfigProvider = sdkConfigProvider;
        this.legacySourceProvider = legacySourceProvider;
        this.cellSourceProvider = cellSourceProvider;
    }

    @Override
    public SignalStrengthSource get() {
        // Only SdkConfig is resolved; both candidate sources are passed as providers, so this
        // factory builds neither, and the module decides which one, if any, to obtain.
        return provide(sdkConfigProvider.get(), legacySourceProvider, cellSourceProvider);
    }

    public static ProvideCellRepositoryFactory create(Provider<SdkConfig> sdkConfigProvider, Provider<LegacySignalStrengthSource> legacySourceProvider, Provider<CellSignalStrengthSource> cellSourceProvider) {
        // Static form of the constructor.
        return new ProvideCellRepositoryFactory(sdkConfigProvider, legacySourceProvider, cellSourceProvider);
    }

    public static SignalStrengthSource provide(SdkConfig sdkConfig, Provider<LegacySignalStrengthSource> legacySourceProvider, Provider<CellSignalStrengthSource> cellSourceProvider) {
        // checkNotNullFromProvides rejects a null result with a NullPointerException.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideScannerSource(sdkConfig, legacySourceProvider, cellSourceProvider));
    }
}
