/*
 * Builds a new BypassAccessor on every get. The factory itself is one lazily created instance held
 * in a nested holder class.
 */
package app.reflect;

import dagger.internal.Factory;

public final class BypassAccessorFactory implements Factory<BypassAccessor> {
  private static final class InstanceHolder {
    private static final BypassAccessorFactory INSTANCE = new BypassAccessorFactory();
  }

  public static BypassAccessorFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public BypassAccessor get() {
    return newInstance();
  }

  public static BypassAccessor newInstance() {
    return new BypassAccessor();
  }
}
