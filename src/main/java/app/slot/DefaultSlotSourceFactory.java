/*
 * Dagger factory for DefaultSlotSource, shared as one instance through a holder class that the JVM
 * initialises on the first instance() call. Each get call still builds a fresh source.
 */
package app.slot;

import dagger.internal.Factory;

public final class DefaultSlotSourceFactory implements Factory<DefaultSlotSource> {
  @Override
  public DefaultSlotSource get() {
    return createSlotSource();
  }

  public static DefaultSlotSourceFactory instance() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultSlotSource createSlotSource() {
    return new DefaultSlotSource();
  }

  private static final class InstanceHolder {
    private static final DefaultSlotSourceFactory INSTANCE = new DefaultSlotSourceFactory();
  }
}
