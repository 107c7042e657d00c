/*
 * Dagger factory for CrashlyticsLogger: get pulls a Context and an AndroidLogger from its two
 * providers and passes them to newInstance, which calls the constructor. Each get builds a new
 * logger; the one shared instance comes from the DoubleCheck wrapper in LoggerComponent.
 */
package logging;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.logging.di.AndroidLogger;

public final class CrashlyticsLoggerFactory implements Factory<CrashlyticsLogger> {
  private final Provider<Context> contextProvider;

  private final Provider<AndroidLogger> settingsProvider;

  public CrashlyticsLoggerFactory(Provider<Context> contextProvider,
      Provider<AndroidLogger> settingsProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public CrashlyticsLogger get() {
    return newInstance(contextProvider.get(), settingsProvider.get());
  }

  public static CrashlyticsLoggerFactory create(Provider<Context> contextProvider,
      Provider<AndroidLogger> settingsProvider) {
    return new CrashlyticsLoggerFactory(contextProvider, settingsProvider);
  }

  public static CrashlyticsLogger newInstance(Context context, AndroidLogger settings) {
    return new CrashlyticsLogger(context, settings);
  }
}
