package app.di3;

import android.content.Context;
import android.util.Pair;

import au.com.bytecode.opencsv.CSVWriter;

import cursor.CloseableIterator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.inject.Inject;

import app.logging.Log2;

/**
 * Writes measurment rows as gzip-compressed CSV into the app files directory.
 */
public class MeasurementExporter {

  public static final String TAG = "m";

  private final DatabaseManager database;
  private final File filesDir;

  @Inject
  public MeasurementExporter(Context context, DatabaseManager database) {
    this.database = database;
    filesDir = context.getFilesDir();
  }

  public boolean isAvailable() {
    return database.isOpen() && filesDir != null;
  }

  public static class ExportResult {

    public final File file;
    public final int version;
    public final int count;
    public final long lastTimestamp;

    public ExportResult(File file, int version, int count, long lastTimestamp) {
      this.file = file;
      this.version = version;
      this.count = count;
      this.lastTimestamp = lastTimestamp;
    }
  }

  /**
   * Exports measurements as gzipped CSV to a temporary file in the app's files directory.
   */
  public ExportResult exportMeasurements(Date from, Date to) {
    // Returns null when the file cannot be created or when writing fails, in which case the
    // partial file is deleted. The .zip suffix is only a
    // name, because the content is a gzip stream.
    final File file;
    final GZIPOutputStream output;
    try {
      file = File.createTempFile("measurement", ".zip", filesDir);
      FileOutputStream fos = new FileOutputStream(file);
      output = new GZIPOutputStream(new BufferedOutputStream(fos));
    } catch (IOException e) {
      Log2.verbose(TAG, "Cannot create export file ", e);
      return null;
    }

    CSVWriter writer = new CSVWriter(new OutputStreamWriter(output));
    CloseableIterator<Pair<Long, String[]>> iterator = database.iterateMeasurements(from, to);
    // Stays -1 when no row is written.
    long lastTimestamp = -1;
    int count = 0;
    try {
      // The header comes from DataField.orderedFieldArray, the same fields the row iterator uses,
      // so header and rows line up.
      writer.writeNext(database.getColumnNames());
      long rowId;
      while (iterator.hasNext()) {
        Pair<Long, String[]> row = iterator.next();
        if (row == null) {
          continue;
        }
        writer.writeNext(row.second);
        rowId = row.first;
        if (rowId > lastTimestamp) {
          lastTimestamp = rowId;
        }
        count++;
      }
      writer.flush();
      // Closing the writer finishes the gzip stream, and the file cannot be read as gzip until
      // then.
      writer.close();
    } catch (Exception e) {
      Log2.verbose(TAG, "Error exporting", e);
      try {
        writer.close();
      } catch (IOException closeError) {
        Log2.verbose(TAG, "Cannot close export file ", closeError);
      }
      file.delete();
      return null;
    } finally {
      iterator.close();
    }
    // 21 is the schema version set in DatabaseOpenHelper.
    return new ExportResult(file, 21, count, lastTimestamp);
  }
}
