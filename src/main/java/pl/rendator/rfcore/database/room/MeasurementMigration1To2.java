/*
 * Moves the measurement table from schema version 1 to 2 by rebuilding it: create a table with the
 * version 2 layout under a temporary name, copy every row, drop the old table and rename the new
 * one into place.
 */
package pl.rendator.rfcore.database.room;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class MeasurementMigration1To2 extends Migration {

  public MeasurementMigration1To2() {
    // Declares the start and end versions Room matches against the file's version.
    super(1, 2);
  }

  @Override
  public void migrate(SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_LiteScannerMeasurementEntity` (`signalStrength` REAL NOT NULL, `signalQuality` REAL NOT NULL, `rat` TEXT NOT NULL, `freq` TEXT NOT NULL, `ci` TEXT NOT NULL, `lac` TEXT NOT NULL, `bsicPsc` TEXT NOT NULL, `operatorName` TEXT NOT NULL, `operatorCode` TEXT NOT NULL, `isCellBarred` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `timestamp` INTEGER NOT NULL, `project` TEXT, `tags` TEXT, `location` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
    // Copies all 17 columns by name, keeping id values; a version 1 row holding NULL in a column
    // declared NOT NULL here makes the insert fail.
    database.execSQL("INSERT INTO `_new_LiteScannerMeasurementEntity` (`signalStrength`,`signalQuality`,`rat`,`freq`,`ci`,`lac`,`bsicPsc`,`operatorName`,`operatorCode`,`isCellBarred`,`latitude`,`longitude`,`timestamp`,`project`,`tags`,`location`,`id`) SELECT `signalStrength`,`signalQuality`,`rat`,`freq`,`ci`,`lac`,`bsicPsc`,`operatorName`,`operatorCode`,`isCellBarred`,`latitude`,`longitude`,`timestamp`,`project`,`tags`,`location`,`id` FROM `LiteScannerMeasurementEntity`");
    database.execSQL("DROP TABLE `LiteScannerMeasurementEntity`");
    // The rename comes after the drop because the target name is taken until then.
    database.execSQL("ALTER TABLE `_new_LiteScannerMeasurementEntity` RENAME TO `LiteScannerMeasurementEntity`");
  }
}
