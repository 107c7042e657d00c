/*
 * Owns the app's SQLite database and reads and writes two tables: measurment, whose columns come
 * from DataField, and parse, which holds pinned Pinnable records. The connection opens lazily.
 * Most public methods call isOpen first, which opens the writable database on first use, and they
 * return a neutral value (null, false, 0 or -1) when it is unusable. Measurement rows are written
 * from a SignalSnapshot field by field, read back the same way, and can be streamed as string rows
 * for export. Pinned records pass through Pinnable.PinTransfer, with the payload stored as JSON
 * and the field list as CSV.
 */
package app.di3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import cursor.CloseableIterator;
import cursor.CursorRowIterator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.logging.Log2;

import pl.rendator.rfcore.parse.Pinnable;
import pl.rendator.rfcore.signal.SignalSnapshot;

import app.registry.ParseHelper;

import app.database.ContentValuesSink;
import app.database.CursorReader;
import app.database.DataField;

@Singleton
public class DatabaseManager {

  public static final String TAG = "e";

  /**
   * Open helper to the SQLite database (it is used to open the database).
   */
  private final DatabaseOpenHelper helper;

  /**
   * Handle to the SQLite database.
   */
  private SQLiteDatabase database;

  /**
   * Only creates the open helper. Nothing touches the disk until the first isOpen call.
   */
  @Inject
  public DatabaseManager(Context context) {
    helper = new DatabaseOpenHelper(context);
    database = null;
  }

  /**
   * Synchronized and idempotent, so the handle is assigned once. getWritableDatabase also makes
   * the helper create or upgrade the schema, and an SQLException from it propagates out of isOpen
   * to the caller.
   */
  private synchronized void openDatabase() throws SQLException {
    if (database != null) {
      return;
    }
    database = helper.getWritableDatabase();
  }

  /**
   * Restores each DataField from the row the caller has already positioned the cursor on. An
   * exception on one field is logged and ends the loop, so the snapshot holds only the fields
   * restored before it.
   */
  public SignalSnapshot readSignal(Cursor cursor) {
    CursorReader reader = new CursorReader(cursor);
    SignalSnapshot snapshot = SignalSnapshot.empty();
    try {
      for (DataField<?> field : DataField.allFieldArray) {
        field.restoreValue(reader, snapshot);
      }
    } catch (Exception e) {
      Log2.verbose(TAG, "Error reading from database", e);
    }
    return snapshot;
  }

  /**
   * Adds a clause for each non-null bound, comparing the date column with epoch milliseconds
   * passed as bind arguments. With only to set, the query is "where <date> <= ?" with one
   * argument; with both bounds the clauses join with "and"; with neither, all rows are selected.
   * Returns null if the query throws, and the caller owns the cursor.
   */
  public Cursor queryMeasurements(Date from, Date to) {
    StringBuilder sql = new StringBuilder("select * from measurment");
    List<String> paramList = new ArrayList<>();
    if (from != null) {
      sql.append(" where ");
      sql.append(DataField.dateField.getName());
      sql.append(" >= ? ");
      paramList.add(Long.toString(from.getTime()));
    }
    if (to != null) {
      if (paramList.size() > 0) {
        sql.append(" and ");
      } else {
        sql.append(" where ");
      }
      sql.append(DataField.dateField.getName());
      sql.append(" <= ? ");
      paramList.add(Long.toString(to.getTime()));
    }
    try {
      return database.rawQuery(sql.toString(), paramList.toArray(new String[paramList.size()]));
    } catch (Exception e) {
      Log2.verbose(TAG, "Error reading from database", e);
      return null;
    }
  }

  /**
   * Newest row by date as a snapshot, or null when the database is unusable, the table is empty or
   * reading fails. The cursor is closed on every path once it has been obtained.
   */
  public SignalSnapshot getLatestSignal() {
    if (!isOpen()) {
      return null;
    }
    Cursor cursor = database.rawQuery(MeasurementTable.SELECT_LATEST_SQL, null);
    if (cursor == null) {
      return null;
    }
    try {
      if (cursor.moveToNext()) {
        return readSignal(cursor);
      }
      return null;
    } catch (Exception e) {
      Log2.verbose(TAG, "Error getting object from cursor", e);
      return null;
    } finally {
      if (!cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  public int countMeasurements() {
    return (int) DatabaseUtils.queryNumEntries(database, "measurment");
  }

  /**
   * Once the handle is set it is never reopened here, so after close this reports the handle's own
   * state.
   */
  public boolean isOpen() {
    if (database == null) {
      openDatabase();
    }
    return database != null && database.isOpen();
  }

  public List<Long> getUnsentIds(String className) {
    return queryIds(ParseTable.SELECT_UNSENT_SQL, className);
  }

  public void close() {
    if (!isOpen()) {
      return;
    }
    helper.close();
  }

  /**
   * Returns the new row id, or -1 when the database is unusable or the insert fails.
   */
  public long saveSignal(SignalSnapshot snapshot) {
    ContentValuesSink sink = new ContentValuesSink(new ContentValues());
    for (DataField<?> field : DataField.allFieldArray) {
      field.extractTo(snapshot, sink);
    }
    if (!isOpen()) {
      return -1;
    }
    return database.insert("measurment", null, sink.getValues());
  }

  /**
   * Deletes rows whose id column is strictly below the bound and returns how many were removed.
   * The bound is written into the clause as a number, so 500 gives "<id> < 500".
   */
  public int deleteBefore(long lastTimestamp) {
    if (!isOpen()) {
      return 0;
    }
    return database.delete("measurment", DataField.idField.getName() + " < " + lastTimestamp, null);
  }

  /**
   * Uses orderedFieldArray, the same order iterateMeasurements uses for row values, so a header
   * built from these names lines up with the rows.
   */
  public String[] getColumnNames() {
    return MeasurementTable.getColumnNames(DataField.orderedFieldArray);
  }

  /**
   * Returns true for an object with no pin id, since there is nothing to remove. Returns false
   * only when the database is unusable. The delete count is not checked.
   */
  public boolean unpinRecord(Pinnable p) {
    final Long pinId = p.getPinId();
    if (pinId == null) {
      return true;
    }
    if (!isOpen()) {
      return false;
    }
    database.delete("parse",
        ParseTable.idColumn.getName() + " = " + pinId,
        null);
    p.setPinId(null);
    return true;
  }

  /**
   * Each element pairs a Long with the row's string values in orderedFieldArray order. The caller
   * must close the iterator.
   */
  public CloseableIterator<Pair<Long, String[]>> iterateMeasurements(Date from, Date to) {
    return new CursorRowIterator(queryMeasurements(from, to), DataField.orderedFieldArray);
  }

  /**
   * When the object already has a pin id it is written to _id, so CONFLICT_REPLACE overwrites that
   * row; otherwise SQLite assigns a new id. On success the row id becomes the pin id.
   */
  public boolean pinRecord(Pinnable p) {
    final Pinnable.PinTransfer to = p.getTO();
    ContentValues cv = new ContentValues();
    final String idColumnName = ParseTable.idColumn.getName();
    if (to.getPinId() != null) {
      cv.put(idColumnName, to.getPinId());
    }
    cv.put(ParseTable.classNameColumn.getName(), to.getClassName());
    cv.put(ParseTable.objectIdColumn.getName(), to.getTag());
    cv.put(ParseTable.dateColumn.getName(), to.getSequence());
    cv.put(ParseTable.dataColumn.getName(), ParseHelper.toJsonString(to.getPayload()));
    cv.put(ParseTable.savedDataColumn.getName(), ParseHelper.joinCsv(to.getFields()));
    if (!isOpen()) {
      return false;
    }
    long id = database.insertWithOnConflict("parse", null, cv,
        SQLiteDatabase.CONFLICT_REPLACE);
    if (id == -1) {
      Log2.info(TAG, to.getClassName() + " pin failed");
      return false;
    }
    p.setPinId(id);
    return true;
  }

  /**
   * Reads columns by position in ParseTable's column order: 0 id, 1 className, 2 objectId, 3 date,
   * 4 data as JSON, 5 savedData as CSV. Returns null when there is no row, the class name is empty
   * or any error occurs, and closes a non-null cursor in every case.
   */
  private Pinnable readRecord(Cursor cursor) {
    if (cursor == null) {
      return null;
    }
    try {
      if (!cursor.moveToNext()) {
        return null;
      }
      final long pinId = cursor.getLong(0);
      final String className = cursor.getString(1);
      if (className == null || className.length() == 0) {
        return null;
      }
      final Pinnable.PinTransfer to = new Pinnable.PinTransfer();
      to.setPinId(pinId);
      to.setClassName(className);
      to.setTag(cursor.getString(2));
      to.setSequence(cursor.getLong(3));
      to.setPayload(ParseHelper.parseJsonObject(cursor.getString(4)));
      to.setFields(ParseHelper.splitCsv(cursor.getString(5)));
      return ParseHelper.fromTransferObject(to);
    } catch (Exception e) {
      Log2.verbose(TAG, "Error getting object from cursor", e);
      return null;
    } finally {
      cursor.close();
    }
  }

  public Pinnable getLatestRecord(String className) {
    if (!isOpen()) {
      return null;
    }
    Cursor cursor = database.rawQuery(ParseTable.SELECT_LATEST_SQL, new String[]{className});
    return readRecord(cursor);
  }

  /**
   * The pid is formatted into the statement's like pattern, while the class name stays a bind
   * argument.
   */
  public Pinnable findRecordByPid(String className, long pid) {
    if (!isOpen()) {
      return null;
    }
    Cursor cursor = database.rawQuery(String.format(ParseTable.SELECT_BY_PID_SQL, pid),
        new String[]{className});
    return readRecord(cursor);
  }

  public List<Long> getIdsByClass(String className) {
    return queryIds(ParseTable.SELECT_BY_CLASS_SQL, className);
  }

  /**
   * Re-checks isOpen before each row. Returns the ids (an empty list if nothing matches) once the
   * cursor is exhausted. Returns null if the database becomes unusable mid-read, the query cannot
   * run, or a row fails to read.
   */
  private List<Long> queryIds(String query, String className) {
    if (!isOpen()) {
      return null;
    }
    Cursor cursor = database.rawQuery(query, new String[]{className});
    if (cursor == null) {
      return null;
    }
    List<Long> result = new ArrayList<>();
    try {
      while (true) {
        if (!isOpen()) {
          break;
        }
        if (!cursor.moveToNext()) {
          return result;
        }
        result.add(cursor.getLong(0));
      }
    } catch (Exception e) {
      Log2.verbose(TAG, "Error getting id from cursor", e);
    } finally {
      cursor.close();
    }
    return null;
  }

  public Pinnable getRecordById(long pid) {
    if (!isOpen()) {
      return null;
    }
    return readRecord(database.rawQuery(ParseTable.SELECT_BY_ID_SQL, new String[]{Long.toString(pid)}));
  }

  /**
   * -1 covers an unusable database, a missing row and a read error, so it stays distinct from a
   * real count of 0.
   */
  public int countByClass(String className) {
    if (!isOpen()) {
      return -1;
    }
    Cursor cursor = database.rawQuery(ParseTable.COUNT_BY_CLASS_SQL, new String[]{className});
    if (cursor == null) {
      return -1;
    }
    try {
      if (cursor.moveToNext()) {
        return cursor.getInt(0);
      } else {
        return -1;
      }
    } catch (Exception e) {
      Log2.verbose(TAG, "Error getting " + className + " count", e);
      return -1;
    } finally {
      cursor.close();
    }
  }


}
