/*
 * Writes keyed by column name; ColumnType.writeValue calls the method matching its Java type.
 */
package app.database;

public interface ValueWriter {
    void putInt(String name, Integer value);

    void putLong(String name, Long value);

    void putDouble(String name, Double value);

    void putString(String name, String value);

    void putBoolean(String name, Boolean value);
}
