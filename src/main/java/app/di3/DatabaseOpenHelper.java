package app.di3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database open helper.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

  /**
   * Debug logging tag.
   */
  public static final String TAG = "SQLiteOpenHelper";

  /**
   * Creates a new open helper.
   *
   * @param context Android context.
   */
  public DatabaseOpenHelper(Context context) {
    // Version 21 must match the last upgrade step in MeasurementTable and the version written by
    // MeasurementExporter. Raising it without a new step leaves existing tables unchanged.
    super(context, "measurment.db", null, 21);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    MeasurementTable.createTable(db);
    ParseTable.createTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Both tables see every upgrade, and each one decides from oldVersion what to run.
    MeasurementTable.upgrade(db, oldVersion, newVersion);
    ParseTable.upgrade(db, oldVersion, newVersion);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // downgrades leave the database unchanged
  }

}
