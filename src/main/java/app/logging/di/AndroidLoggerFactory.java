/*
 * Dagger factory for AndroidLogger. create() returns one shared factory that is made lazily in a
 * nested holder class. get() and createLogger() each build a new logger; DaggerLoggerComponent
 * provides the single shared instance.
 */
package app.logging.di;

import dagger.internal.Factory;

public final class AndroidLoggerFactory implements Factory<AndroidLogger> {
  @Override
  public AndroidLogger get() {
    return createLogger();
  }

  public static AndroidLoggerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AndroidLogger createLogger() {
    return new AndroidLogger();
  }

  private static final class InstanceHolder {
    private static final AndroidLoggerFactory INSTANCE = new AndroidLoggerFactory();
  }
}
