/*
 * Visitor hook: accept hands this cell and the extra argument to the mapper's update overload for
 * NR cells and returns its result.
 */
package app.cellinfo.nr;

import app.cell.convert.CellInfoMapper;
import app.cell.model.CellStrategy;

public interface VisitableNrCell extends CellStrategy {

  @Override
  default app.cell.model.CellStrategy accept(CellInfoMapper mapper, Object object) {
    return mapper.update(this, object);
  }
}
