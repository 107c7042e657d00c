/*
 * Dagger factory that builds a GsmServiceManager from an SdkConfig and an Android Context. get()
 * pulls both values from their providers on every call and passes them to newInstance, so each
 * call yields a new manager. create() only wraps the providers.
 */
package R;

import android.content.Context;

import app.di.SdkConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.service.GsmServiceManager;

public final class ServiceFactory implements Factory<GsmServiceManager> {
    private final Provider<SdkConfig> configProvider;

    private final Provider<Context> contextProvider;

    public ServiceFactory(Provider<SdkConfig> configProvider, Provider<Context> contextProvider) {
        this.configProvider = configProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public GsmServiceManager get() {
        return newInstance(configProvider.get(), contextProvider.get());
    }

    public static ServiceFactory create(Provider<SdkConfig> configProvider,
            Provider<Context> contextProvider) {
        return new ServiceFactory(configProvider, contextProvider);
    }

    /**
     * Builds a manager directly from values already at hand, without going through providers.
     */
    public static GsmServiceManager newInstance(SdkConfig config, Context context) {
        return new GsmServiceManager(config, context);
    }
}
