/*
 * Dagger factory that builds a SchedulerModeSourceImpl from the SignalStore. It resolves the
 * provider again on every get() call and returns a new instance each time. create() wraps the
 * provider, and newInstance builds directly.
 */
package scheduler.mode;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;

public final class SchedulerModeSourceFactory implements Factory<SchedulerModeSourceImpl> {
    private final Provider<SignalStore> signalStoreProvider;

    public SchedulerModeSourceFactory(Provider<SignalStore> signalStoreProvider) {
        this.signalStoreProvider = signalStoreProvider;
    }

    @Override
    public SchedulerModeSourceImpl get() {
        return newInstance(signalStoreProvider.get());
    }

    public static SchedulerModeSourceFactory create(Provider<SignalStore> signalStoreProvider) {
        return new SchedulerModeSourceFactory(signalStoreProvider);
    }

    public static SchedulerModeSourceImpl newInstance(SignalStore signalStore) {
        return new SchedulerModeSourceImpl(signalStore);
    }
}
