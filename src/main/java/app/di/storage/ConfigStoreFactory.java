/*
 * Dagger factory that turns a Context provider into a new LiteScannerGzipExporter on every get()
 * call.
 */
package app.di.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigStoreFactory implements Factory<LiteScannerGzipExporter> {
    private final Provider<Context> contextProvider;

    public ConfigStoreFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public LiteScannerGzipExporter get() {
        // The Context is read from the provider at call time, not when the factory is created.
        return provide(contextProvider.get());
    }

    public static ConfigStoreFactory create(Provider<Context> contextProvider) {
        return new ConfigStoreFactory(contextProvider);
    }

    public static LiteScannerGzipExporter provide(Context context) {
        return new LiteScannerGzipExporter(context);
    }
}
