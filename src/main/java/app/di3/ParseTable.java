/*
 * Defines the parse table that stores pinned records: its columns, the SQL used to query it, and
 * its creation and migration. Most queries filter by class name through a bind argument and order
 * by the date column.
 */
package app.di3;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import app.logging.Log2;

import app.database.ColumnField;
import app.database.ColumnType;

public class ParseTable {

  /**
   * Autoincrement key. pinRecord stores it as the pin id and uses it as the conflict key when
   * replacing a row.
   */
  public static final ColumnField<Long> idColumn =
    new ColumnField<>("_id", ColumnType.LONG, "primary key autoincrement");

  public static final ColumnField<String> objectIdColumn =
    new ColumnField<>("objectId", ColumnType.TEXT);

  public static final ColumnField<String> classNameColumn =
    new ColumnField<>("className", ColumnType.TEXT);

  public static final ColumnField<Long> dateColumn =
    new ColumnField<>("date", ColumnType.LONG, "not null");

  public static final ColumnField<String> dataColumn =
    new ColumnField<>("data", ColumnType.TEXT);

  public static final ColumnField<String> savedDataColumn =
    new ColumnField<>("savedData", ColumnType.TEXT);

  public static final ColumnField<Long> compositeIdColumn =
      new ColumnField<>("compositeId", ColumnType.LONG);

  public static final String SELECT_BY_CLASS_SQL = "select * "
    + " from parse"
    + " where " + classNameColumn.getName() + " = ? "
    + " order by " + dateColumn.getName() + " asc ";

  /**
   * ifnull turns a null savedData into an empty string, so both null and empty values count as
   * nothing saved and are excluded.
   */
  public static final String SELECT_UNSENT_SQL = "select * "
    + " from parse"
    + " where " + classNameColumn.getName() + " = ? "
    + " and ifnull(" + savedDataColumn.getName() + ", '') != '' "
    + " order by " + dateColumn.getName() + " asc ";

  public static final String SELECT_LATEST_SQL = "select * "
    + " from parse"
    + " where " + classNameColumn.getName() + " = ? "
    + " order by " + dateColumn.getName() + " desc "
    + " limit 1 ";

  public static final String SELECT_OLDEST_SQL = "select * "
    + " from parse"
    + " where " + classNameColumn.getName() + " = ? "
    + " order by " + dateColumn.getName() + " asc "
    + " limit 1 ";

  public static final String SELECT_FIRST_SQL = "select * "
      + " from parse"
      + " where " + classNameColumn.getName() + " = ? "
      + " order by " + dateColumn.getName() + " asc "
      + " limit 1 ";

  /**
   * Returns a single row holding the count.
   */
  public static final String COUNT_BY_CLASS_SQL = "select count(*) "
    + " from parse"
    + " where " + classNameColumn.getName() + " = ? ";

  public static final String SELECT_BY_ID_SQL = "select * "
      + " from parse"
      + " where " + idColumn.getName() + " = ? ";

  /**
   * This is a format string. String.format turns each %% into % and %d into the pid, so pid 42
   * gives like '%"pId":42%', which matches data containing that key and value.
   */
  public static final String SELECT_BY_PID_SQL = "select * "
      + " from parse"
      + " where " + classNameColumn.getName() + " = ? "
      + " and " + dataColumn.getName() + " like '%%\"pId\":%d%%' ";

  /**
   * Sets the table's column order, which select * returns and readRecord relies on for positions 0
   * to 5. It must stay above the static block that reads it.
   */
  public final static List<ColumnField> columns = Arrays.asList(
    idColumn, classNameColumn, objectIdColumn, dateColumn, dataColumn, savedDataColumn,
      compositeIdColumn
  );

  private final static String CREATE_SQL;

  static {
    StringBuilder sb = new StringBuilder();
    sb.append("create table parse (");
    boolean first = true;
    for (ColumnField column : columns) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      sb.append(column.describe());
    }
    sb.append(");");
    CREATE_SQL = sb.toString();
  }

  public static void createTable(SQLiteDatabase db) {
    db.execSQL(CREATE_SQL);
  }

  /**
   * Only versions below 7 are handled: the table is dropped and recreated, losing all pinned
   * records. Later versions leave the table as it is.
   */
  public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 7) {
      Log2.info(ParseTable.class.getName(),
          "Upgrading database from version " + oldVersion + " to "
              + newVersion + ", which will destroy all old data");
      db.execSQL("DROP TABLE IF EXISTS parse");
      createTable(db);
    }
  }
}
