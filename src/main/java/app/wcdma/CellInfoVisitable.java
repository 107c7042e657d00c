package app.wcdma;

import app.cell.convert.CellInfoMapper;
import app.cell.model.CellStrategy;

/**
 * Any cell type implementing this is routed to the mapper's update for this type by default.
 */
public interface CellInfoVisitable extends CellStrategy {
    // double dispatch: lets the mapper pick the handling for this type
    @Override
    default CellStrategy accept(CellInfoMapper mapper, Object ctx) {
        return mapper.update(this, ctx);
    }
}
