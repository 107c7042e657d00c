/*
 * Room database implementation for a single measurement table at schema version 2.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and opens the
 * table, and hands it to the configured SQLite helper factory; Room calls these hooks when the
 * file is created, opened or migrated. The invalidation tracker watches the same table, and the
 * DAO is built lazily over this database instance. getAutoMigrations supplies the 1-to-2 migration
 * that rebuilds the table for version 1 files. The table name, 17 columns and identity hash must
 * stay identical across createAllTables, onValidateSchema, the migration and the tracker, or
 * opening fails validation.
 */
package pl.rendator.rfcore.database.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import database.RoomMeasurementDao;
import database.ScannerMeasurementDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Created on first use by getLiteScannerMeasurementDao; volatile so a DAO published by one
  // thread is seen fully built by others on the unlocked read.
  private volatile ScannerMeasurementDao _measurementDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version; a file at a lower version goes through the migrations before it
    // is opened. The two strings after the delegate are the identity hash, checked against
    // room_master_table, and a legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags must match the map built in onValidateSchema
        // exactly, or validation rejects the table just created.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LiteScannerMeasurementEntity` (`signalStrength` REAL NOT NULL, `signalQuality` REAL NOT NULL, `rat` TEXT NOT NULL, `freq` TEXT NOT NULL, `ci` TEXT NOT NULL, `lac` TEXT NOT NULL, `bsicPsc` TEXT NOT NULL, `operatorName` TEXT NOT NULL, `operatorCode` TEXT NOT NULL, `isCellBarred` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `timestamp` INTEGER NOT NULL, `project` TEXT, `tags` TEXT, `location` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table keeps one row, id 42, whose identity_hash must equal the hash passed
        // to RoomOpenHelper; INSERT OR REPLACE keeps it a single row on repeat runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2fa16c21a67da8fc3b82c71348d43a0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration; callbacks are told only after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `LiteScannerMeasurementEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database and starts the invalidation tracker before any registered
        // onOpen callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected description of the table, sized for its 17 columns, to compare with
        // what TableInfo.read finds in the actual file.
        final HashMap<String, TableInfo.Column> _columnsLiteScannerMeasurementEntity = new HashMap<String, TableInfo.Column>(17);
        _columnsLiteScannerMeasurementEntity.put("signalStrength", new TableInfo.Column("signalStrength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("signalQuality", new TableInfo.Column("signalQuality", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("rat", new TableInfo.Column("rat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("freq", new TableInfo.Column("freq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("ci", new TableInfo.Column("ci", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("lac", new TableInfo.Column("lac", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("bsicPsc", new TableInfo.Column("bsicPsc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("operatorName", new TableInfo.Column("operatorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("operatorCode", new TableInfo.Column("operatorCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("isCellBarred", new TableInfo.Column("isCellBarred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // latitude, longitude, project, tags and location are the only nullable columns, matching
        // the columns without NOT NULL in the CREATE statement.
        _columnsLiteScannerMeasurementEntity.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("project", new TableInfo.Column("project", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiteScannerMeasurementEntity.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Primary key position 1 marks id as the sole key column; every other column uses 0.
        _columnsLiteScannerMeasurementEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected on this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiteScannerMeasurementEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiteScannerMeasurementEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLiteScannerMeasurementEntity = new TableInfo("LiteScannerMeasurementEntity", _columnsLiteScannerMeasurementEntity, _foreignKeysLiteScannerMeasurementEntity, _indicesLiteScannerMeasurementEntity);
        final TableInfo _existingLiteScannerMeasurementEntity = TableInfo.read(_db, "LiteScannerMeasurementEntity");
        // Any difference in name, type, nullability or key position yields an invalid result whose
        // message prints the expected and found layouts, and Room then fails the open.
        if (! _infoLiteScannerMeasurementEntity.equals(_existingLiteScannerMeasurementEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "LiteScannerMeasurementEntity(pl.rendator.rfcore.database.room.LiteScannerMeasurementEntity).\n"
                  + " Expected:\n" + _infoLiteScannerMeasurementEntity + "\n"
                  + " Found:\n" + _existingLiteScannerMeasurementEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e2fa16c21a67da8fc3b82c71348d43a0", "88ed55d3d8daa17732fea19ead5654c0");
    // Uses the database name from the Room configuration and routes SQLite open events through the
    // RoomOpenHelper callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so whatever helper factory the builder was given
    // is used here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks changes to the measurement table only; there are no FTS shadow tables or views to
    // map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LiteScannerMeasurementEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction so a failure leaves the table's rows in place.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `LiteScannerMeasurementEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the changes into the main file
      // before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Tells Room which type converters the measurement DAO needs; the list comes from
    // RoomMeasurementDao.
    _typeConvertersMap.put(ScannerMeasurementDao.class, RoomMeasurementDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Empty: no AutoMigrationSpec classes are needed.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> _autoMigrationSpecsMap) {
    // The returned list carries MeasurementMigration1To2, which Room applies to move a version 1
    // file to version 2.
    List<Migration> _autoMigrations = new ArrayList<Migration>();
    // Use add method to add the migrations
    _autoMigrations.add(new MeasurementMigration1To2());
    return _autoMigrations;
  }

  @Override
  public ScannerMeasurementDao getLiteScannerMeasurementDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // under the lock stops two threads from each building a RoomMeasurementDao.
    if (_measurementDao != null) {
      return _measurementDao;
    } else {
      synchronized(this) {
        if(_measurementDao == null) {
          _measurementDao = new RoomMeasurementDao(this);
        }
        return _measurementDao;
      }
    }
  }
}
