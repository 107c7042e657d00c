/*
 * Dagger factory that builds a ViewHandlerStack from an OverlayFactory. get() pulls an
 * OverlayFactory from the provider on each call and passes it to newInstance, so every call
 * returns a new ViewHandlerStack.
 */
package app.di;

import dagger.internal.Factory;

import javax.inject.Provider;

import overlay.OverlayFactory;

public final class DependencyFactory implements Factory<ViewHandlerStack> {

    private final Provider<OverlayFactory> provider;

    public DependencyFactory(Provider<OverlayFactory> provider) {
        this.provider = provider;
    }

    @Override
    public ViewHandlerStack get() {
        return newInstance(this.provider.get());
    }

    public static DependencyFactory create(Provider<OverlayFactory> provider) {
        return new DependencyFactory(provider);
    }

    public static ViewHandlerStack newInstance(OverlayFactory overlayFactory) {
        return new ViewHandlerStack(overlayFactory);
    }
}
