/*
 * Base iterator over an Android Cursor: this class moves the cursor and reports whether rows
 * remain, and subclasses turn the current row into a value in readRow. Reaching the end does not
 * close the cursor, so callers must call close themselves.
 */
package cursor;

import android.database.Cursor;

public abstract class CursorIterator<T> implements CloseableIterator<T> {

    private final Cursor cursor;

    public CursorIterator(final Cursor cursor) {
        this.cursor = cursor;
    }

    private boolean hasOpenCursor() {
        return cursor != null && !cursor.isClosed();
    }

    @Override
    public void close() {
        if (hasOpenCursor()) {
            cursor.close();
        }
    }

    @Override
    public boolean hasNext() {
        // False once the cursor is null or closed, when it sits on its last row, or when it is
        // past the end; before the first move, a cursor that has rows reports true.
        return hasOpenCursor() && !cursor.isLast() && !cursor.isAfterLast();
    }

    @Override
    public T next() {
        // Returns null instead of throwing when no row follows.
        if (!cursor.moveToNext()) {
            return null;
        }
        return readRow(cursor);
    }

    protected abstract T readRow(Cursor cursor);
}
