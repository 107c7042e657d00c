/*
 * Live store of the latest signal snapshot that also saves each snapshot to the measurement table
 * and uses the stored row count as its version. count() runs an export: all rows go to a gzipped
 * CSV file, which is attached to a new Measurement added to the registry. Afterwards the exported
 * rows are deleted and the export time is saved to preferences. shouldExport decides from row
 * count and elapsed time when an export is due. Nothing is stored until setDatabase supplies a
 * manager.
 */
package app.di3;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import app.di.ParseConfigManager;
import app.di.Registry;

import java.util.Date;

import live.BaseLiveStore;

import app.logging.Log2;

import pl.rendator.rfcore.parse.Measurement;
import pl.rendator.rfcore.signal.SignalSnapshot;

import app.registry.Components;
import app.registry.ParseHelper;

public class MeasurementQueue extends BaseLiveStore<SignalSnapshot>
    implements DatabaseAware<SignalSnapshot> {

  public static final String TAG = "k";

  private final MeasurementExporter exporter;
  private DatabaseManager database;

  public MeasurementQueue() {
    super(SignalSnapshot.class);
    exporter = Components.component.getMeasurementExporter();
  }

  /**
   * Reads the latest stored signal from the database.
   *
   * @return Signal that was read from database, or null in case of errors.
   */
  private SignalSnapshot readLatestSignal() {
    if (database == null || !database.isOpen()) {
      return null;
    }

    return database.getLatestSignal();
  }

  /**
   * Epoch milliseconds of the last export. It is volatile so a write on one thread is visible to
   * readers on others.
   */
  private volatile long lastExportTime = 0;

  private void saveExportDate() {
    lastExportTime = new Date().getTime();
    SharedPreferences.Editor editor = Components.component.getPreferences().edit();
    editor.putLong("exportDate", lastExportTime);
    editor.apply();
  }

  @Override
  public void add(SignalSnapshot snapshot) {
    setValue(snapshot);
    if (database == null) {
      return;
    }
    database.saveSignal(snapshot);
    increment();
  }

  @Override
  public void refresh() {
    if (database == null || !database.isOpen()) {
      setVersion(-1);
      return;
    }
    setVersion(database.countMeasurements());
  }

  @Override
  public int count() {
    if (!exporter.isAvailable() || database == null) {
      return -1;
    }
    MeasurementExporter.ExportResult fileAndCounts = exporter.exportMeasurements(null, null);
    if (fileAndCounts == null || fileAndCounts.file == null) {
      return -1;
    }
    Registry registry = ParseConfigManager.getInstance().getState().getRegistry();
    try {
      Measurement obj = ParseHelper.createMeasurement();
      obj.setData(new ParseHelper.FileAttachment(fileAndCounts.file, "signal.zip", true));
      obj.setDataVersion(fileAndCounts.version);
      obj.setCount(fileAndCounts.count);
      obj.add(registry);
      // Removes rows keyed below the highest key seen during the export.
      int count = database.deleteBefore(fileAndCounts.lastTimestamp);
      Log2.debug(TAG, "Deleted " + count + " rows");
      saveExportDate();
      refresh();
      return fileAndCounts.count;
    } catch (Exception e) {
      Log2.verbose(TAG, Log2.exceptionMessage(e), e);
      return -1;
    }
  }

  @Override
  public void reset() {
    SignalSnapshot signal = readLatestSignal();
    setValue(signal == null ? SignalSnapshot.empty() : signal);
  }

  public boolean isReadyToExport() {
    return getVersion() >= 10;
  }

  public long getLastExportTime() {
    return lastExportTime;
  }

  /**
   * A stored 0 means no date was ever saved, so the current time is stored and the four-hour
   * interval starts now.
   */
  public void loadExportDate() {
    this.lastExportTime = Components.component.getPreferences().getLong("exportDate", 0);
    if (lastExportTime == 0) {
      saveExportDate();
    }
  }

  /**
   * An export is due when more than 10 rows are stored and either 1000 or more are stored or four
   * hours have passed since the last export. For example, 50 rows with the last export five hours
   * ago gives true, while 50 rows two hours after it gives false.
   */
  public boolean shouldExport() {
    if (getVersion() <= 10) {
      return false;
    }
    if (getVersion() >= 1000) {
      return true;
    }
    Date date = new Date();
    long interval = date.getTime() - getLastExportTime();
    if (interval >= 4 * DateUtils.HOUR_IN_MILLIS) {
      return true;
    }
    return false;
  }

  @Override
  public void setDatabase(DatabaseManager database) {
    // Clearing the manager sets the version to -1, as refresh does when the database is unusable.
    this.database = database;
    if (database == null) {
      setVersion(-1);
    }
  }
}
