/*
 * Dagger factory for the stateless TestTypeMapper. The factory itself is a lazily created
 * singleton, but each get call still returns a new mapper.
 */
package app.di4;

import dagger.internal.Factory;

public final class TestTypeMapperFactory implements Factory<TestTypeMapper> {
  @Override
  public TestTypeMapper get() {
    return newInstance();
  }

  public static TestTypeMapperFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static TestTypeMapper newInstance() {
    return new TestTypeMapper();
  }

  /**
   * Holder idiom: INSTANCE is created the first time getInstance touches this class.
   */
  private static final class InstanceHolder {
    private static final TestTypeMapperFactory INSTANCE = new TestTypeMapperFactory();
  }
}
