/*
 * Typed reads from the current row by column name, returning boxed values.
 */
package app.database;

public interface CursorAccessor {
    Integer getInt(String name);
    Boolean getBoolean(String name);
    Double getDouble(String name);
    Long getLong(String name);
    String getString(String name);
}
