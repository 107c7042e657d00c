/*
 * Builds a new CachedAccessor on each get, around the Accessor taken from its provider. create and
 * newInstance are the static entry points for building the factory and the wrapped instance.
 */
package app.reflect;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CachedAccessorFactory implements Factory<CachedAccessor> {
  private final Provider<Accessor> accessorProvider;

  public CachedAccessorFactory(Provider<Accessor> accessorProvider) {
    this.accessorProvider = accessorProvider;
  }

  @Override
  public CachedAccessor get() {
    return newInstance(accessorProvider.get());
  }

  public static CachedAccessorFactory create(Provider<Accessor> accessorProvider) {
    return new CachedAccessorFactory(accessorProvider);
  }

  public static CachedAccessor newInstance(Accessor accessor) {
    return new CachedAccessor(accessor);
  }
}
