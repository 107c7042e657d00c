/*
 * Describes one table column by its name, its ColumnType and a default clause. Reads from a
 * CursorAccessor and writes to a ValueWriter are delegated to the type, with this column's name
 * passed as the key.
 */
package app.database;

public class ColumnField<T> implements ColumnSpec<T> {

    private final String columnName;
    private final ColumnType<T> type;
    private final String defaultValue;

    public ColumnField(String columnName, ColumnType<T> type) {
        // The default clause is left empty.
        this(columnName, type, "");
    }

    public ColumnField(String columnName, ColumnType<T> type, String defaultValue) {
        this.columnName = columnName;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    @Override
    public String describe() {
        // For example, ("id", ColumnType.INTEGER) gives "id integer " with a trailing space,
        // because the default clause is empty.
        return columnName + " " + type.getTypeName() + " " + defaultValue;
    }

    public ColumnType<T> getType() {
        return type;
    }

    @Override
    public String getName() {
        return columnName;
    }

    public String readAsString(CursorAccessor reader) {
        return getType().readAsString(reader, getName());
    }

    public T readValue(CursorAccessor reader) {
        return getType().readValue(reader, getName());
    }

    public void writeValue(ValueWriter writer, T value) {
        getType().writeValue(writer, getName(), value);
    }
}
