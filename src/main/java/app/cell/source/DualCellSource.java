/*
 * Transforms the cell list from another CellListSource on the dispatcher. Each SECONDARY cell is
 * replaced with the mapper's combination of that cell and a PRIMARY cell, so consumers see dual
 * connectivity pairs. Cells that are already paired pass through unchanged and are never used as
 * primaries.
 */
package app.cell.source;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.cell.convert.CellInfoMapper;
import app.livedata.LiveDataTransformations;
import app.logging.Log2;
import app.cell.model.CellStrategy;

@Singleton
public class DualCellSource implements CellListSource {

  private static final String logTag = "d";

  private final CellInfoMapper converter;
  private final LiveData<List<CellStrategy>> cells;

  @Inject
  public DualCellSource(CellListSource cellSource, CellInfoMapper converter, LiveDataTransformations mapper) {
    this.converter = converter;
    cells = mapper.mapOnDispatcher(cellSource.getCells(), this::filterCells);
  }

  /**
   * Null input gives an empty list. With no secondary or no primary cell, the input list itself is
   * returned unchanged.
   */
  protected List<CellStrategy> filterCells(List<CellStrategy> cells) {
    List<CellStrategy> dualCellStrategies = new ArrayList<>();
    if (cells == null) {
      return dualCellStrategies;
    }
    List<CellStrategy> primaryCells = new ArrayList<>();
    List<CellStrategy> secondaryCells = new ArrayList<>();
    for (CellStrategy cell : cells) {
      // Paired cells are only left out of classification here; the second loop still copies them
      // to the output.
      if (cell.isDualConnectivity()) {
        //skip cells that already have a primary
        continue;
      }
      switch (cell.getCellType()) {
        case PRIMARY:
          primaryCells.add(cell);
          break;
        case SECONDARY:
          secondaryCells.add(cell);
          break;
      }
    }
    if (primaryCells.size() > 1) {
      Log2.verbose(logTag, "More than one primary cell found: " + primaryCells);
    }
    if (secondaryCells.size() == 0) {
      return cells;
    }
    if (secondaryCells.size() > 1) {
      Log2.verbose(logTag, "More than one secondary cell found: " + secondaryCells);
    }
    if (primaryCells.size() == 0) {
      Log2.verbose(logTag, "No primary cell found for secondary: " + secondaryCells);
      return cells;
    }
    // Primaries are assigned to secondaries in list order, and the last primary is reused once
    // they run out. With primaries P1, P2 and secondaries S1, S2, S3, S1 pairs with P1 while S2
    // and S3 both pair with P2. Primary and NONE cells keep their positions in the output.
    Iterator<CellStrategy> iter = primaryCells.iterator();
    CellStrategy currentPrimary = iter.next();
    for (CellStrategy cell : cells) {
      if (!cell.isDualConnectivity() && cell.getCellType() == CellStrategy.CellType.SECONDARY) {
        CellStrategy dualCell = converter.combine(cell, currentPrimary);
        dualCellStrategies.add(dualCell);
        if (iter.hasNext()) {
          currentPrimary = iter.next();
        }
      }
      else {
        dualCellStrategies.add(cell);
      }
    }
    Log2.debug(logTag, "New simple/dual cells: " + dualCellStrategies);
    return dualCellStrategies;
  }

  @Override
  public LiveData<List<CellStrategy>> getCells() {
    return cells;
  }
}
