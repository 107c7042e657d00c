/*
 * Builds a new DefaultAccessor on every get. The factory itself is one lazily created instance
 * held in a nested holder class.
 */
package app.reflect;

import dagger.internal.Factory;

public final class DefaultAccessorFactory implements Factory<DefaultAccessor> {
  private static final class InstanceHolder {
    private static final DefaultAccessorFactory INSTANCE = new DefaultAccessorFactory();
  }

  public static DefaultAccessorFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public DefaultAccessor get() {
    return newInstance();
  }

  public static DefaultAccessor newInstance() {
    return new DefaultAccessor();
  }
}
