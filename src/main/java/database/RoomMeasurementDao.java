/*
 * Room data access for LiteScannerMeasurementEntity rows. The constructor builds two adapters that
 * turn entities into bound INSERT and DELETE statements, and the suspend-style methods run these
 * or SELECT queries through CoroutinesRoom on the shared RoomDatabase. Writes run inside one
 * transaction per call, getAll maps every row back into an entity, and observeCount returns a Flow
 * that counts again whenever the table changes. Timestamps go through one DateConverter in both
 * directions, so its fromDate and toDate must undo each other for stored dates to come back
 * unchanged.
 */
package database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import pl.rendator.rfcore.database.room.LiteScannerMeasurementEntity;

public final class RoomMeasurementDao implements ScannerMeasurementDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<LiteScannerMeasurementEntity> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<LiteScannerMeasurementEntity> deletionAdapter;

  /**
   * Shared by bind and getAll: it turns the entity's Date into the Long stored in column 13 and
   * turns that Long back into a Date.
   */
  private final DateConverter converters = new DateConverter();

  public RoomMeasurementDao(RoomDatabase database) {
    this.database = database;
    // The bind indexes below follow the column order in createQuery, so adding or moving a column
    // means changing both places together.
    this.insertionAdapter = new EntityInsertionAdapter<LiteScannerMeasurementEntity>(database) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a key conflict throw and stop the statement. nullif(?, 0) sends an id of
        // 0 as NULL, so an entity still holding the default 0 gets its key chosen by SQLite (for
        // an integer row-id key) instead of being stored with 0.
        return "INSERT OR ABORT INTO `LiteScannerMeasurementEntity` (`signalStrength`,`signalQuality`,`rat`,`freq`,`ci`,`lac`,`bsicPsc`,`operatorName`,`operatorCode`,`isCellBarred`,`latitude`,`longitude`,`timestamp`,`project`,`tags`,`location`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, LiteScannerMeasurementEntity value) {
        stmt.bindDouble(1, value.getSignalStrength());
        stmt.bindDouble(2, value.getSignalQuality());
        // Nullable text fields are bound as SQL NULL when their getter returns null; the two
        // signal values are primitives and are always bound.
        if (value.getRat() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRat());
        }
        if (value.getFreq() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFreq());
        }
        if (value.getCi() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCi());
        }
        if (value.getLac() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLac());
        }
        if (value.getBsicPsc() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBsicPsc());
        }
        if (value.getOperatorName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOperatorName());
        }
        if (value.getOperatorCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOperatorCode());
        }
        final int _tmp;
        // Booleans are stored as integers: true binds 1 and false binds 0, and getAll reads any
        // nonzero value back as true.
        _tmp = value.isCellBarred() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // Latitude and longitude are boxed Doubles, so a missing position is stored as NULL rather
        // than 0.0.
        if (value.getLatitude() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getLongitude());
        }
        final Long _tmp_1;
        // A null timestamp, or one the converter maps to null, is stored as NULL.
        _tmp_1 = converters.fromDate(value.getTimestamp());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_1);
        }
        if (value.getProject() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProject());
        }
        if (value.getTags() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTags());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLocation());
        }
        // Bound last to match the nullif(?, 0) placeholder; for example, id 0 inserts NULL and id
        // 42 inserts 42.
        stmt.bindLong(17, value.getId());
      }
    };
    // Deletes by primary key alone: only getId is bound, so the other fields of a passed entity
    // play no part in which row is removed.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LiteScannerMeasurementEntity>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `LiteScannerMeasurementEntity` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, LiteScannerMeasurementEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  /**
   * Returns Object because this is the Java form of a Kotlin suspend function; the result is
   * delivered through $completion.
   */
  @Override
  public Object delete(final List<LiteScannerMeasurementEntity> entities,
      Continuation<? super Unit> $completion) {
    // The true argument makes Room run the block as a transaction call. Inside, if handleMultiple
    // throws, setTransactionSuccessful is skipped and endTransaction rolls back every deletion
    // made by this call.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Runs the DELETE once for each entity, in list order; an id that matches no row deletes
          // nothing and is not an error.
          deletionAdapter.handleMultiple(entities);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<LiteScannerMeasurementEntity> entities,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Inserts each entity in list order. Because of OR ABORT, a duplicate id throws,
          // setTransactionSuccessful is skipped, and rows inserted earlier in the same call are
          // rolled back as well. An empty list commits an empty transaction.
          insertionAdapter.insert(entities);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Reports no type converters; the DateConverter is created directly as a field of this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getAll(Continuation<? super List<LiteScannerMeasurementEntity>> $completion) {
    final String _sql = "SELECT * FROM LiteScannerMeasurementEntity";
    // The query takes no bind arguments, so 0 is passed; the statement is taken from Room's pool
    // and handed back in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read that is not run as a transaction; the cancellation signal lets a
    // cancelled coroutine stop the query.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<LiteScannerMeasurementEntity>>() {
      @Override
      public List<LiteScannerMeasurementEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws
          // here rather than producing misplaced fields.
          final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signalStrength");
          final int _cursorIndexOfSignalQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "signalQuality");
          final int _cursorIndexOfRat = CursorUtil.getColumnIndexOrThrow(_cursor, "rat");
          final int _cursorIndexOfFreq = CursorUtil.getColumnIndexOrThrow(_cursor, "freq");
          final int _cursorIndexOfCi = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
          final int _cursorIndexOfLac = CursorUtil.getColumnIndexOrThrow(_cursor, "lac");
          final int _cursorIndexOfBsicPsc = CursorUtil.getColumnIndexOrThrow(_cursor, "bsicPsc");
          final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
          final int _cursorIndexOfOperatorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorCode");
          final int _cursorIndexOfIsCellBarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isCellBarred");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfProject = CursorUtil.getColumnIndexOrThrow(_cursor, "project");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The list is sized to the row count, so it does not grow during the loop; an empty
          // table returns an empty list.
          final List<LiteScannerMeasurementEntity> _result = new ArrayList<LiteScannerMeasurementEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LiteScannerMeasurementEntity _item;
            final double _tmpSignalStrength;
            _tmpSignalStrength = _cursor.getDouble(_cursorIndexOfSignalStrength);
            final double _tmpSignalQuality;
            _tmpSignalQuality = _cursor.getDouble(_cursorIndexOfSignalQuality);
            final String _tmpRat;
            // Nullable columns are checked with isNull first, so SQL NULL comes back as Java null;
            // for example, a NULL latitude stays null rather than becoming 0.0.
            if (_cursor.isNull(_cursorIndexOfRat)) {
              _tmpRat = null;
            } else {
              _tmpRat = _cursor.getString(_cursorIndexOfRat);
            }
            final String _tmpFreq;
            if (_cursor.isNull(_cursorIndexOfFreq)) {
              _tmpFreq = null;
            } else {
              _tmpFreq = _cursor.getString(_cursorIndexOfFreq);
            }
            final String _tmpCi;
            if (_cursor.isNull(_cursorIndexOfCi)) {
              _tmpCi = null;
            } else {
              _tmpCi = _cursor.getString(_cursorIndexOfCi);
            }
            final String _tmpLac;
            if (_cursor.isNull(_cursorIndexOfLac)) {
              _tmpLac = null;
            } else {
              _tmpLac = _cursor.getString(_cursorIndexOfLac);
            }
            final String _tmpBsicPsc;
            if (_cursor.isNull(_cursorIndexOfBsicPsc)) {
              _tmpBsicPsc = null;
            } else {
              _tmpBsicPsc = _cursor.getString(_cursorIndexOfBsicPsc);
            }
            final String _tmpOperatorName;
            if (_cursor.isNull(_cursorIndexOfOperatorName)) {
              _tmpOperatorName = null;
            } else {
              _tmpOperatorName = _cursor.getString(_cursorIndexOfOperatorName);
            }
            final String _tmpOperatorCode;
            if (_cursor.isNull(_cursorIndexOfOperatorCode)) {
              _tmpOperatorCode = null;
            } else {
              _tmpOperatorCode = _cursor.getString(_cursorIndexOfOperatorCode);
            }
            final boolean _tmpIsCellBarred;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCellBarred);
            // Reverses the 1/0 binding: 0 gives false, and 1 or any other value gives true; for
            // example, a stored 2 reads as true.
            _tmpIsCellBarred = _tmp != 0;
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Date _tmpTimestamp;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            // A NULL timestamp column reaches toDate as null, and the converter decides what comes
            // back.
            _tmpTimestamp = converters.toDate(_tmp_1);
            final String _tmpProject;
            if (_cursor.isNull(_cursorIndexOfProject)) {
              _tmpProject = null;
            } else {
              _tmpProject = _cursor.getString(_cursorIndexOfProject);
            }
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            // Arguments follow the entity's constructor order, which matches the column order of
            // the insert statement.
            _item = new LiteScannerMeasurementEntity(_tmpSignalStrength,_tmpSignalQuality,_tmpRat,_tmpFreq,_tmpCi,_tmpLac,_tmpBsicPsc,_tmpOperatorName,_tmpOperatorCode,_tmpIsCellBarred,_tmpLatitude,_tmpLongitude,_tmpTimestamp,_tmpProject,_tmpTags,_tmpLocation,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement in finally frees both even when a
          // column lookup throws; each call acquires its own statement, so releasing it here
          // leaves other calls untouched.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<Integer> observeCount() {
    // COUNT(id) counts only rows whose id is not NULL.
    final String _sql = "SELECT COUNT(id) FROM LiteScannerMeasurementEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches the named table and runs the callable again after each change to it, emitting a
    // fresh count every time; every run reuses the same statement.
    return CoroutinesRoom.createFlow(database, false, new String[] {"LiteScannerMeasurementEntity"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // COUNT returns one row even for an empty table, so an empty table emits 0; null is
          // emitted only when no row, or a NULL value, comes back.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement lives across many query runs, so it goes back to the pool only when this
      // callable is finalized, not in the finally block above.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
