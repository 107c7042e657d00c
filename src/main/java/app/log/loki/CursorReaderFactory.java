/*
 * Dagger factory that builds a new LokiClient from a Context. Each get call pulls the Context from
 * the provider and passes it to newInstance, and newInstance can be called directly when a Context
 * is at hand.
 */
package app.log.loki;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CursorReaderFactory implements Factory<LokiClient> {
    private final Provider<Context> provider;

    public CursorReaderFactory(Provider<Context> provider) {
        this.provider = provider;
    }

    @Override
    public LokiClient get() {
        return newInstance(provider.get());
    }

    public static CursorReaderFactory create(Provider<Context> provider) {
        return new CursorReaderFactory(provider);
    }

    public static LokiClient newInstance(Context context) {
        return new LokiClient(context);
    }
}
