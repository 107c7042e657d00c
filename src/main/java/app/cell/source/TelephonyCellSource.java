/*
 * Builds the device's cell list by converting each CellInfo from a CellInfoSource through
 * CellInfoMapper on the dispatcher, dropping entries the mapper cannot convert.
 */
package app.cell.source;

import android.telephony.CellInfo;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.cells.CellInfoSource;
import app.cell.convert.CellInfoMapper;
import app.livedata.LiveDataTransformations;
import app.logging.Log2;
import app.cell.model.CellStrategy;

/**
 * Accesses device cells via the Telephony API and converts them to CellStrategy.
 */
@Singleton
public class TelephonyCellSource implements CellListSource {

  private static final String logTag = "b";
  private final LiveData<List<CellStrategy>> cells;

  @Inject
  public TelephonyCellSource(CellInfoSource cellSource, CellInfoMapper converter, LiveDataTransformations mapper) {
    cells = mapper.mapOnDispatcher(cellSource.getCellInfo(), cellInfos -> {
      List<CellStrategy> strategies = new ArrayList<>();
      // A null emission becomes an empty list, so observers always receive a non-null list.
      if (cellInfos == null) {
        return strategies;
      }
      for (CellInfo cellInfo : cellInfos) {
        CellStrategy strategy = converter.map(cellInfo);
        // A null result means the mapper has no strategy for this entry. The entry is logged and
        // left out, so the output can be shorter than the input.
        if (strategy == null) {
          Log2.verbose(logTag, "Skipping unknown cell: " + (cellInfo == null ? "null" : cellInfo));
          continue;
        }
        strategies.add(strategy);
      }
      Log2.debug(logTag, "New cells: " + strategies);
      return strategies;
    });
  }

  @Override
  public LiveData<List<CellStrategy>> getCells() {
    return cells;
  }
}
