/*
 * Builds and migrates the measurment table, whose columns are defined by DataField.allFieldArray,
 * and holds the query for its newest row by date. Creation writes one column definition per field.
 * An upgrade either rebuilds the table or adds the columns introduced since the old schema
 * version.
 */
package app.di3;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.logging.Log2;

import app.database.ColumnSpec;
import app.database.ColumnField;
import app.database.DataField;

public class MeasurementTable {

  public static final String TAG = "h";

	public final static String SELECT_LATEST_SQL = "select * " + " from measurment"
			+ " order by " + DataField.dateField.getName() + " desc " + " limit 1 ";

  /**
   * Joins the column descriptions with ", ". For example, two fields with descriptions a and b
   * give "create table measurment (a, b);".
   */
  private static String buildCreateSql() {
    StringBuilder sb = new StringBuilder();
    sb.append("create table measurment (");
    boolean first = true;
    for (ColumnField<?> column : DataField.allFieldArray) {
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      sb.append(column.describe());
    }
    sb.append(");");
    return sb.toString();
  }

  public static String[] getColumnNames(DataField<?>[] fields) {
    String[] result = new String[fields.length];
    for (int i = 0; i < fields.length; i++) {
      result[i] = fields[i].getName();
    }
    return result;
  }

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(buildCreateSql());
	}

	/**
	 * An SQLException is taken to mean the column already exists; it is logged and the upgrade
	 * carries on.
	 */
	private static void addColumn(SQLiteDatabase db, ColumnSpec<?> column) {
		try {
			db.execSQL("ALTER TABLE measurment ADD COLUMN "
					+ column.describe());
		} catch (SQLException e) {
			Log2.debug(TAG, "Column " + column.getName() + " already exists");
		}
	}

	/**
	 * Below version 14 the table is dropped and recreated, losing all rows. Otherwise the checks
	 * are cumulative. From 15 the six traffic columns plus the cell and extra-info columns are
	 * added; from 14 the network service state column is added as well; from 20 only the
	 * extra-info column is added.
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 14) {
			Log2.info(MeasurementTable.class.getName(),
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS measurment");
			createTable(db);
			return;
		}

		if (oldVersion == 14) {
      addColumn(db, DataField.netServiceStateField);
		}

		if (oldVersion < 16) {
      addColumn(db, DataField.trfRxField);
      addColumn(db, DataField.trfTxField);
      addColumn(db, DataField.trfRxMobileField);
      addColumn(db, DataField.trfTxMobileField);
      addColumn(db, DataField.trfRxSpeedField);
      addColumn(db, DataField.trfTxSpeedField);
		}

    if (oldVersion < 18) {
      addColumn(db, DataField.cellAllField);
    }

    if (oldVersion < 19) {
      addColumn(db, DataField.cellArfcnField);
    }
    if (oldVersion < 20) {
      addColumn(db, DataField.cellBsicField);
    }
    if (oldVersion < 21) {
      addColumn(db, DataField.extraInfoField);
    }
  }

}
