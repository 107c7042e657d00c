/*
 * Singleton-scoped Dagger component over AppModule and LoggerModule, exposing a logger through
 * LoggerProvider.
 */
package logging;

import app.di.AppModule;

import app.logging.LoggerProvider;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
    modules = {
        AppModule.class,
        LoggerModule.class
    }
)
public interface LoggerComponentInterface extends LoggerProvider {
}
