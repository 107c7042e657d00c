/*
 * A stateless Dagger factory for CellFileRepository: get() and create() build a new repository on
 * every call, and instance() returns one shared factory.
 */
package app.di4;

import dagger.internal.Factory;

public final class HelperFactory implements Factory<CellFileRepository> {
  /**
   * The holder class builds the shared factory only when instance() first reads it, and class
   * loading makes that happen at most once.
   */
  private static final class InstanceHolder {
    private static final HelperFactory INSTANCE = new HelperFactory();
  }

  @Override
  public CellFileRepository get() {
    return create();
  }

  public static HelperFactory instance() {
    return InstanceHolder.INSTANCE;
  }

  public static CellFileRepository create() {
    return new CellFileRepository();
  }
}
