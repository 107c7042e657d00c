/*
 * Dagger factory that builds a new ParseConfigManager from the SdkConfig provider on every get.
 * The factory keeps no instance itself, so any reuse depends on how the component wraps it.
 */
package app.di;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParseConfigManagerFactory implements Factory<ParseConfigManager> {
  private final Provider<SdkConfig> sdkConfigProvider;

  public ParseConfigManagerFactory(Provider<SdkConfig> sdkConfigProvider) {
    this.sdkConfigProvider = sdkConfigProvider;
  }

  @Override
  public ParseConfigManager get() {
    return newInstance(sdkConfigProvider.get());
  }

  public static ParseConfigManagerFactory create(Provider<SdkConfig> sdkConfigProvider) {
    return new ParseConfigManagerFactory(sdkConfigProvider);
  }

  public static ParseConfigManager newInstance(SdkConfig sdkConfig) {
    return new ParseConfigManager(sdkConfig);
  }
}
