/*
 * Yields the CellInfoSource by handing SdkConfig and providers of the phone, executor and
 * timestamp-millis sources to CellDependenciesModule.provideNetworkSource.
 */
package app.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.cells.CellInfoSource;
import app.cells.ExecutorCellInfoSource;
import app.cells.PhoneCellInfoSource;
import app.cells.TimestampMillisCellInfoSource;
import app.di.SdkConfig;

public final class ProvideCellInfoSourceFactory implements Factory<CellInfoSource> {
    private final Provider<SdkConfig> sdkConfigProvider;
    private final Provider<PhoneCellInfoSource> phoneSourceProvider;
    private final Provider<ExecutorCellInfoSource> executorSourceProvider;
    private final Provider<TimestampMillisCellInfoSource> timestampSourceProvider;

    /**
     * Only stores the four providers.
     */
    public ProvideCellInfoSourceFactory(Provider<SdkConfig> sdkConfigProvider, Provider<PhoneCellInfoSource> phoneSourceProvider, Provider<ExecutorCellInfoSource> executorSourceProvider, Provider<TimestampMillisCellInfoSource> timestampSourceProvider) {
        this.sdkConfigProvider = sdkConfigProvider;
        this.phoneSourceProvider = phoneSourceProvider;
        this.executorSourceProvider = executorSourceProvider;
        this.timestampSourceProvider = timestampSourceProvider;
    }

    @Override
    public CellInfoSource get() {
        // Only SdkConfig is resolved here; the three sources stay as providers, so this factory
        // constructs none of them, and a source the module never asks for is never built.
        return provide(sdkConfigProvider.get(), phoneSourceProvider, executorSourceProvider, timestampSourceProvider);
    }

    public static ProvideCellInfoSourceFactory create(Provider<SdkConfig> sdkConfigProvider, Provider<PhoneCellInfoSource> phoneSourceProvider, Provider<ExecutorCellInfoSource> executorSourceProvider, Provider<TimestampMillisCellInfoSource> timestampSourceProvider) {
        // Static form of the constructor.
        return new ProvideCellInfoSourceFactory(sdkConfigProvider, phoneSourceProvider, executorSourceProvider, timestampSourceProvider);
    }

    public static CellInfoSource provide(SdkConfig sdkConfig, Provider<PhoneCellInfoSource> phoneSourceProvider, Provider<ExecutorCellInfoSource> executorSourceProvider, Provider<TimestampMillisCellInfoSource> timestampSourceProvider) {
        // checkNotNullFromProvides makes a null from the module method fail with a
        // NullPointerException instead of being injected.
        return Preconditions.checkNotNullFromProvides(CellDependenciesModule.provideNetworkSource(sdkConfig, phoneSourceProvider, executorSourceProvider, timestampSourceProvider));
    }
}
