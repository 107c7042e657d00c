/*
 * Reads typed column values from a Cursor as boxed types. Each reader returns null for a null
 * cursor, a negative index (such as -1 from getColumnIndex for a missing column) or an SQL NULL,
 * instead of a zero default.
 */
package app.registry;

import android.database.Cursor;

public class CursorValues {

	public static Boolean getBoolean(Cursor cursor, int index) {

		if (cursor == null || index < 0 || cursor.isNull(index)) {
			return null;
		}

		// Booleans are stored as integers here, so any nonzero value, not only 1, reads as true.
		return cursor.getInt(index) != 0;
	}

	public static Double getDouble(Cursor cursor, int index) {

		if (cursor == null || index < 0 || cursor.isNull(index)) {
			return null;
		}

		return cursor.getDouble(index);
	}

	public static Integer getInt(Cursor cursor, int index) {

		if (cursor == null || index < 0 || cursor.isNull(index)) {
			return null;
		}

		return cursor.getInt(index);
	}

	public static Long getLong(Cursor cursor, int index) {

		if (cursor == null || index < 0 || cursor.isNull(index)) {
			return null;
		}

		return cursor.getLong(index);
	}

	public static String getString(Cursor cursor, int index) {

		if (cursor == null || index < 0 || cursor.isNull(index)) {
			return null;
		}

		return cursor.getString(index);
	}
}
