/*
 * Iterates cursor rows as pairs of a row id and the text of each field, reading the fields through
 * the DataField array given at construction. Reading goes through a CursorReader wrapped around
 * the current row.
 */
package cursor;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.database.CursorReader;
import app.database.DataField;
import app.di3.DatabaseManager;
import app.logging.Log2;

public class CursorRowIterator extends CursorIterator<Pair<Long, String[]>> {
    private final DataField<?>[] readers;

    public CursorRowIterator(final Cursor cursor, final DataField<?>[] readers) {
        super(cursor);
        this.readers = readers;
    }

    // Reads every field of the row as text, plus the row id; null if the row cannot be read.
    @Override
    protected Pair<Long, String[]> readRow(final Cursor cursor) {
        final List<String> values = new ArrayList<>();
        final CursorReader reader = new CursorReader(cursor);

        try {
            // Values keep the order of the readers array, so element i of the result belongs to
            // readers[i]; an empty array yields an empty String[] together with the id.
            for (final DataField<?> databaseReader : readers) {
                values.add(databaseReader.readAsString(reader));
            }
            final Long readId = DataField.idField.readValue(reader);
            return new Pair<>(readId, values.toArray(new String[values.size()]));
        } catch (final Exception ex) {
            Log2.verbose(DatabaseManager.TAG, "Error reading from database", ex);
            return null;
        }
    }
}
