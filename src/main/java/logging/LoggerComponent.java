/*
 * Dagger component implementation for logging. The Builder takes an AppModule, and the
 * implementation wires a chain of providers from that module's Context through an AndroidLogger to
 * a single CrashlyticsLogger, which getLogger returns. build must be called after module.
 */
package logging;

import android.content.Context;

import app.di.AppModule;
import app.di.ContextFactory;

import app.logging.Logger2;

import app.logging.di.AndroidLogger;
import app.logging.di.AndroidLoggerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class LoggerComponent {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    public Builder module(AppModule module) {
      // Rejects a null module straight away, so build never receives an explicit null.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public LoggerComponentInterface build() {
      // Throws if module was never set, because the Context provider is built from it.
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new LoggerComponentImpl(module);
    }
  }

  private static final class LoggerComponentImpl implements LoggerComponentInterface {
    private final LoggerComponentImpl component = this;

    private Provider<Context> contextProvider;

    private Provider<AndroidLogger> settingsProvider;

    private Provider<CrashlyticsLogger> loggerProvider;

    private LoggerComponentImpl(AppModule module) {

      initialize(module);

    }

    private void initialize(final AppModule module) {
      this.contextProvider = ContextFactory.create(module);
      // DoubleCheck caches the first value, so each component holds one AndroidLogger and one
      // CrashlyticsLogger however often getLogger is called. The logger provider is created last
      // because it takes the other two.
      this.settingsProvider = DoubleCheck.provider(AndroidLoggerFactory.create());
      this.loggerProvider = DoubleCheck.provider(CrashlyticsLoggerFactory.create(contextProvider, settingsProvider));
    }

    @Override
    public Logger2 getLogger() {
      return loggerProvider.get();
    }
  }
}
