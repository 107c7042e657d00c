/*
 * Adapts Android ContentValues to ValueWriter. Each put method stores its value under the column
 * name through the matching ContentValues.put overload, so ColumnType.writeValue can fill in a
 * row.
 */
package app.database;

import android.content.ContentValues;

public class ContentValuesSink implements ValueWriter {

    private final ContentValues values;

    public ContentValuesSink(ContentValues values) {
        this.values = values;
    }

    /**
     * Returns the same ContentValues given to the constructor, holding every value written through
     * this sink.
     */
    public ContentValues getValues() {
        return values;
    }

    @Override
    public void putInt(String columnName, Integer value) {
        values.put(columnName, value);
    }

    @Override
    public void putLong(String columnName, Long value) {
        values.put(columnName, value);
    }

    @Override
    public void putDouble(String columnName, Double value) {
        values.put(columnName, value);
    }

    @Override
    public void putString(String columnName, String value) {
        values.put(columnName, value);
    }

    @Override
    public void putBoolean(String columnName, Boolean value) {
        values.put(columnName, value);
    }
}
