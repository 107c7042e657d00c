/*
 * Implements CursorAccessor over an Android Cursor. Each getter resolves the column name to an
 * index on the cursor. It then delegates the typed read at that index to CursorValues.
 */
package app.database;

import android.database.Cursor;

import app.registry.CursorValues;

public class CursorReader implements CursorAccessor {

    private final Cursor cursor;

    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    private int columnIndex(String columnName) {
        // Looked up again on every call. Cursor.getColumnIndex returns -1 for an unknown column,
        // and that -1 is passed to CursorValues unchanged.
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public Integer getInt(String columnName) {
        return CursorValues.getInt(cursor, columnIndex(columnName));
    }

    @Override
    public Boolean getBoolean(String columnName) {
        return CursorValues.getBoolean(cursor, columnIndex(columnName));
    }

    @Override
    public Double getDouble(String columnName) {
        return CursorValues.getDouble(cursor, columnIndex(columnName));
    }

    @Override
    public Long getLong(String columnName) {
        return CursorValues.getLong(cursor, columnIndex(columnName));
    }

    @Override
    public String getString(String columnName) {
        return CursorValues.getString(cursor, columnIndex(columnName));
    }
}
