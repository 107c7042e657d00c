/*
 * Dagger factory that produces a LogConfig from an Android Context. get reads the provider on each
 * call and builds a new LogConfig, while the static create and createInstance build the factory or
 * the object without an existing instance.
 */
package app.config2;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NrCellInfoFactory implements Factory<LogConfig> {

  private final Provider<Context> contextProvider;

  public NrCellInfoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LogConfig get() {
    return createInstance(contextProvider.get());
  }

  public static NrCellInfoFactory create(Provider<Context> contextProvider) {
    return new NrCellInfoFactory(contextProvider);
  }

  public static LogConfig createInstance(Context context) {
    return new LogConfig(context);
  }
}
