/*
 * Builds the LoggerComponent. build() creates an implementation whose initialize() wraps the
 * shared AndroidLoggerFactory in DoubleCheck.provider. The first getLogger() call therefore
 * constructs an AndroidLogger, and later calls on the same component return that same instance.
 * Each build() call gives a separate component with its own logger.
 */
package app.logging.di;

import app.logging.Logger2;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class DaggerLoggerComponent {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public LoggerComponent build() {
            return new LoggerComponentImpl();
        }
    }

    private static final class LoggerComponentImpl implements LoggerComponent {
        private final LoggerComponentImpl self = this;
        private Provider<AndroidLogger> loggerProvider;

        private LoggerComponentImpl() {
            // Must run in the constructor, before getLogger() can be called, or loggerProvider
            // would still be null.
            this.initialize();
        }

        private void initialize() {
            this.loggerProvider = DoubleCheck.provider(AndroidLoggerFactory.create());
        }

        @Override
        public Logger2 getLogger() {
            return this.loggerProvider.get();
        }
    }
}
