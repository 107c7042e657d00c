/*
 * Builds PhoneCellInfoSource instances for dependency injection. create wraps five providers, get
 * resolves them and passes the values to provide, and provide calls the constructor. Unlike the
 * executor-based factories it needs no Context, and each get call constructs a new source.
 */
package app.cells;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

public final class PhoneCellInfoSourceFactory implements Factory<PhoneCellInfoSource> {
    private final Provider<TelephonyRepository> repositoryProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<MainThreadDispatcher> dispatcherProvider;
    private final Provider<LiveDataTransformations> transformationsProvider;
    private final Provider<SignalStore> storeProvider;

    /**
     * Only stores the providers; none is resolved until get.
     */
    public PhoneCellInfoSourceFactory(Provider<TelephonyRepository> repositoryProvider, Provider<Scheduler> schedulerProvider, Provider<MainThreadDispatcher> dispatcherProvider, Provider<LiveDataTransformations> transformationsProvider, Provider<SignalStore> storeProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulerProvider = schedulerProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.transformationsProvider = transformationsProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public PhoneCellInfoSource get() {
        // Resolves every provider on each call, in the order of the constructor's arguments.
        return provide(repositoryProvider.get(), schedulerProvider.get(), dispatcherProvider.get(), transformationsProvider.get(), storeProvider.get());
    }

    /**
     * Static way to build the factory, matching the constructor.
     */
    public static PhoneCellInfoSourceFactory create(Provider<TelephonyRepository> repositoryProvider, Provider<Scheduler> schedulerProvider, Provider<MainThreadDispatcher> dispatcherProvider, Provider<LiveDataTransformations> transformationsProvider, Provider<SignalStore> storeProvider) {
        return new PhoneCellInfoSourceFactory(repositoryProvider, schedulerProvider, dispatcherProvider, transformationsProvider, storeProvider);
    }

    /**
     * Usable directly when the dependencies are already at hand; always returns a fresh object.
     */
    public static PhoneCellInfoSource provide(TelephonyRepository telephonyRepository, Scheduler scheduler, MainThreadDispatcher mainThreadDispatcher, LiveDataTransformations transformations, SignalStore signalStore) {
        return new PhoneCellInfoSource(telephonyRepository, scheduler, mainThreadDispatcher, transformations, signalStore);
    }
}
