/*
 * Singleton-scoped Dagger component that includes AppModule and LoggerModule and exposes only
 * getLogger(), which it inherits from LoggerProvider.
 */
package app.logging.di;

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
public interface LoggerComponent extends LoggerProvider {
}
