/*
 * Empty Dagger module that adds no bindings to the logger component.
 */
package logging;

import dagger.Module;

@Module
public interface LoggerModule {

}
