/*
 * An empty Dagger module that declares no bindings.
 */
package app.di4;

import dagger.Module;

@Module
public interface SignalModule {
}
