/*
 * Exposes the cell list as LiveData that consumers observe for updates.
 */
package app.cells;

import android.telephony.CellInfo;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface CellInfoSource {
    LiveData<List<CellInfo>> getCellInfo();
}
