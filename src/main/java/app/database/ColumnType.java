/*
 * Defines the column types a table can use. Each one pairs an SQL type name with typed read, write
 * and string-read logic over CursorAccessor and ValueWriter. The constructor is private, so the
 * five constants declared here are the only instances. readAsString wraps each type's
 * readAsStringUnsafe and turns any exception into an empty string. readValue and writeValue hand
 * values through as they come.
 */
package app.database;

public abstract class ColumnType<T> {

    public static final ColumnType<Integer> INTEGER = new ColumnType<Integer>("integer") {
        @Override public Integer readValue(CursorAccessor reader, String columnName) {
            return reader.getInt(columnName);
        }

        @Override protected String readAsStringUnsafe(CursorAccessor reader, String columnName) {
            Integer value = readValue(reader, columnName);
            // A null from the reader becomes an empty string. A value such as 42 becomes "42".
            return (value == null) ? "" : Integer.toString(value);
        }

        @Override public void writeValue(ValueWriter writer, String columnName, Integer value) {
            writer.putInt(columnName, value);
        }
    };

    /**
     * Uses the same "integer" SQL type name as INTEGER and BOOLEAN; only the Java type differs.
     */
    public static final ColumnType<Long> LONG = new ColumnType<Long>("integer") {
        @Override public Long readValue(CursorAccessor reader, String columnName) {
            return reader.getLong(columnName);
        }

        @Override protected String readAsStringUnsafe(CursorAccessor reader, String columnName) {
            Long value = readValue(reader, columnName);
            return (value == null) ? "" : Long.toString(value);
        }

        @Override public void writeValue(ValueWriter writer, String columnName, Long value) {
            writer.putLong(columnName, value);
        }
    };

    public static final ColumnType<Double> REAL = new ColumnType<Double>("real") {
        @Override public Double readValue(CursorAccessor reader, String columnName) {
            return reader.getDouble(columnName);
        }

        @Override protected String readAsStringUnsafe(CursorAccessor reader, String columnName) {
            Double value = readValue(reader, columnName);
            // Double.toString gives forms such as "1.5", or "1.0E10" for large magnitudes.
            return (value == null) ? "" : Double.toString(value);
        }

        @Override public void writeValue(ValueWriter writer, String columnName, Double value) {
            writer.putDouble(columnName, value);
        }
    };

    public static final ColumnType<String> TEXT = new ColumnType<String>("text") {
        @Override public String readValue(CursorAccessor reader, String columnName) {
            return reader.getString(columnName);
        }

        @Override protected String readAsStringUnsafe(CursorAccessor reader, String columnName) {
            // There is no null check here, so a null string from the reader is returned as null
            // rather than as an empty string.
            return readValue(reader, columnName);
        }

        @Override public void writeValue(ValueWriter writer, String columnName, String value) {
            writer.putString(columnName, value);
        }
    };

    // Booleans are stored in an integer column, so the string form is the raw integer.
    public static final ColumnType<Boolean> BOOLEAN = new ColumnType<Boolean>("integer") {
        @Override public Boolean readValue(CursorAccessor reader, String columnName) {
            return reader.getBoolean(columnName);
        }

        @Override protected String readAsStringUnsafe(CursorAccessor reader, String columnName) {
            // Reads through getInt rather than getBoolean, so a stored 1 gives "1" rather than
            // "true".
            Integer value = reader.getInt(columnName);
            return (value == null) ? "" : Integer.toString(value);
        }

        @Override public void writeValue(ValueWriter writer, String columnName, Boolean value) {
            writer.putBoolean(columnName, value);
        }
    };

    /**
     * SQL type name that ColumnField.describe places after the column name.
     */
    private final String typeName;

    private ColumnType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return this.typeName;
    }

    // Returns an empty string if the value can't be read.
    public String readAsString(CursorAccessor reader, String columnName) {
        // Any exception thrown by the reader or by a conversion is swallowed here and never
        // reaches the caller.
        try {
            return readAsStringUnsafe(reader, columnName);
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Passes the value, including null, to the ValueWriter method that matches this type.
     */
    public abstract void writeValue(ValueWriter writer, String columnName, T value);

    public abstract T readValue(CursorAccessor reader, String columnName);

    protected abstract String readAsStringUnsafe(CursorAccessor reader, String columnName);
}
