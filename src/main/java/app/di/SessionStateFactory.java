/*
 * Dagger factory that supplies the SdkConfig held by an AppModule. Each get reads it from the
 * module, and checkNotNullFromProvides throws if the module returns null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionStateFactory implements Factory<SdkConfig> {
  private final AppModule module;

  public SessionStateFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SdkConfig get() {
    return proxyProvideSdkConfig(module);
  }

  public static SessionStateFactory create(AppModule module) {
    return new SessionStateFactory(module);
  }

  public static SdkConfig proxyProvideSdkConfig(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSdkConfig());
  }
}
