/*
 * Builds TimestampMillisCellInfoSource instances for dependency injection. It takes the same six
 * dependencies as the executor-based source, because the constructor forwards them all to that
 * class. create wraps the providers, get resolves each and calls provide, and provide calls the
 * constructor, so every get yields a new source.
 */
package app.cells;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

public final class TimestampMillisCellInfoSourceFactory implements Factory<TimestampMillisCellInfoSource> {
    private final Provider<Context> contextProvider;
    private final Provider<TelephonyRepository> repositoryProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<MainThreadDispatcher> dispatcherProvider;
    private final Provider<LiveDataTransformations> transformationsProvider;
    private final Provider<SignalStore> storeProvider;

    /**
     * Only stores the providers; resolution waits for get.
     */
    public TimestampMillisCellInfoSourceFactory(Provider<Context> contextProvider, Provider<TelephonyRepository> repositoryProvider, Provider<Scheduler> schedulerProvider, Provider<MainThreadDispatcher> dispatcherProvider, Provider<LiveDataTransformations> transformationsProvider, Provider<SignalStore> storeProvider) {
        this.contextProvider = contextProvider;
        this.repositoryProvider = repositoryProvider;
        this.schedulerProvider = schedulerProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.transformationsProvider = transformationsProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public TimestampMillisCellInfoSource get() {
        // The Context provider is queried along with the rest on every call; that Context supplies
        // the main executor for cell-info requests.
        return provide(contextProvider.get(), repositoryProvider.get(), schedulerProvider.get(), dispatcherProvider.get(), transformationsProvider.get(), storeProvider.get());
    }

    /**
     * Static form of the constructor.
     */
    public static TimestampMillisCellInfoSourceFactory create(Provider<Context> contextProvider, Provider<TelephonyRepository> repositoryProvider, Provider<Scheduler> schedulerProvider, Provider<MainThreadDispatcher> dispatcherProvider, Provider<LiveDataTransformations> transformationsProvider, Provider<SignalStore> storeProvider) {
        return new TimestampMillisCellInfoSourceFactory(contextProvider, repositoryProvider, schedulerProvider, dispatcherProvider, transformationsProvider, storeProvider);
    }

    /**
     * Builds from ready values and always constructs a new object.
     */
    public static TimestampMillisCellInfoSource provide(Context context, TelephonyRepository telephonyRepository, Scheduler scheduler, MainThreadDispatcher mainThreadDispatcher, LiveDataTransformations transformations, SignalStore signalStore) {
        return new TimestampMillisCellInfoSource(context, telephonyRepository, scheduler, mainThreadDispatcher, transformations, signalStore);
    }
}
