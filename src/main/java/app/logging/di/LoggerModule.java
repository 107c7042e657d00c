/*
 * Dagger module that declares no bindings; AndroidLogger is provided through its @Inject
 * constructor.
 */
package app.logging.di;

import dagger.Module;

@Module
public interface LoggerModule {
}
