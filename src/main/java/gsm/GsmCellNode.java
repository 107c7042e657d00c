/*
 * Gives GSM records a mapper hook: accept calls update with this typed as GsmCellNode, so the
 * update overload is fixed at compile time by that interface type.
 */
package gsm;

import app.cell.convert.CellInfoMapper;
import app.cell.model.CellStrategy;

public interface GsmCellNode extends CellStrategy {
    @Override
    default CellStrategy accept(CellInfoMapper cellInfoMapper, Object data) {
        return cellInfoMapper.update(this, data);
    }
}
