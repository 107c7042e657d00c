/*
 * Checks that CursorRowIterator yields each cursor row as a pair: the _id as a Long, and a string
 * array ordered by the DataField array rather than by the cursor's column order.
 */
package cursor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.DataField;

@RunWith(RobolectricTestRunner.class)
public class CursorRowIteratorTest {
    @Test
    public void readsEachRowAsTextInFieldOrderAndSkipsUnreadableRows() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"netOperator", "_id", "date", "posIsMock", "posLatitude"});
        cursor.addRow(new Object[] {"26001", 7, 1000, 1, 52.25});
        cursor.addRow(new Object[] {null, 8, 2000, null, "north"});
        cursor.addRow(new Object[] {"26001", "x", 3000, 0, 1.5});
        // The four fields are listed date first, so the output puts 1000 before the operator 26001
        // even though the cursor has netOperator first. The _id is read separately.
        CursorRowIterator rows = new CursorRowIterator(cursor, new DataField<?>[] {
                DataField.dateField, DataField.netOperatorField, DataField.posIsMockField, DataField.posLatitudeField});

        Pair<Long, String[]> row = rows.next();
        assertEquals(7L, (long) row.first);
        assertArrayEquals(new String[] {"1000", "26001", "1", "52.25"}, row.second);
        // Missing text stays null; missing or unreadable numbers become empty.
        assertArrayEquals(new String[] {"2000", null, "", ""}, rows.next().second);
        // A row whose id cannot be read is given as null, which the exporter skips.
        assertNull(rows.next());
        assertFalse(rows.hasNext());
        // After the last row, next returns null rather than throwing.
        assertNull(rows.next());
        rows.close();
    }
}
