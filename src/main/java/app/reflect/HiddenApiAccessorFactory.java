/*
 * Builds a new HiddenApiAccessor on every get. The factory itself is one lazily created instance
 * held in a nested holder class.
 */
package app.reflect;

import dagger.internal.Factory;

public final class HiddenApiAccessorFactory implements Factory<HiddenApiAccessor> {
  private static final class InstanceHolder {
    private static final HiddenApiAccessorFactory INSTANCE = new HiddenApiAccessorFactory();
  }

  public static HiddenApiAccessorFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public HiddenApiAccessor get() {
    return newInstance();
  }

  public static HiddenApiAccessor newInstance() {
    return new HiddenApiAccessor();
  }
}
