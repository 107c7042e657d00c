package app.cell.source;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.cell.model.CellStrategy;

/**
 * Access all cells at this device.
 */
public interface CellListSource {

  /**
   * Emits the device's cell list each time the underlying cell info changes.
   */
  LiveData<List<CellStrategy>> getCells();
}
