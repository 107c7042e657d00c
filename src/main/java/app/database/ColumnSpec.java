/*
 * Column contract: a name plus the definition string returned by describe.
 */
package app.database;

public interface ColumnSpec<T> {
    String describe();

    String getName();
}
