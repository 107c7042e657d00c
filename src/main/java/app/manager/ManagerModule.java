/*
 * Declares an empty Dagger module interface with no bindings or providers.
 */
package app.manager;

@dagger.Module
public interface ManagerModule
{
}
