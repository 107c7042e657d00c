/*
 * Supplies SpeedtestServerFetcher objects. create always returns one shared factory, built when
 * InstanceHolder is first loaded, while get and newService build a new fetcher on every call.
 */
package app.di2;

import dagger.internal.Factory;

public final class ServiceFactory implements Factory<SpeedtestServerFetcher> {
  public static ServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SpeedtestServerFetcher newService() {
    return new SpeedtestServerFetcher();
  }

  @Override
  public SpeedtestServerFetcher get() {
    return newService();
  }

  private static final class InstanceHolder {
    private static final ServiceFactory INSTANCE = new ServiceFactory();
  }
}
