/*
 * Dagger factory that builds a new LokiLogger around a LokiClient. Each get call asks the provider
 * for a client and then passes it to newInstance, and newInstance can also be used directly with a
 * client already in hand.
 */
package app.log.loki;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CursorIteratorFactory implements Factory<LokiLogger> {
    private final Provider<LokiClient> provider;

    public CursorIteratorFactory(final Provider<LokiClient> provider) {
        this.provider = provider;
    }

    @Override
    public LokiLogger get() {
        return newInstance(provider.get());
    }

    public static CursorIteratorFactory create(final Provider<LokiClient> provider) {
        return new CursorIteratorFactory(provider);
    }

    public static LokiLogger newInstance(final LokiClient lokiClient) {
        return new LokiLogger(lokiClient);
    }
}
