package app.signal;

import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import app.logging.Log2;

/** A signal strength is understood unchanged when it has the same type as one cached and it is equal to it.
 * The cache keeps items that were cached even if that signal strength is not reported anymore.
 * A not-reported signal strength is dropped once 60 seconds have elapsed since its cached entry was created.
 */
public class SignalStrengthCache {

    /**
     * The log tag is taken from the nested entry class's name.
     */
    private final static String TAG = CachedSignalStrength.class.getSimpleName();
    public final LiveData<List<CachedSignalStrength>> entries;

    public LiveData<List<CachedSignalStrength>> getEntries() {
        return entries;
    }

    @Inject
    public SignalStrengthCache(SignalStrengthSource source) {
        MediatorLiveData<List<CachedSignalStrength>> liveData = new MediatorLiveData<>();

        // Each emission rebuilds the whole list: fresh readings first, in the order reported, then
        // the leftover cached entries.
        liveData.addSource(source.getSignalStrengths(), cellSignalStrengths -> {
            List<CachedSignalStrength> result = new ArrayList<>();
            List<CachedSignalStrength> currentValue = liveData.getValue();

            // without a new list only the still valid cached entries are kept
            if (cellSignalStrengths != null) {
                // Types are matched by class only, so two readings of the same class are both
                // compared with the same cached entry.
                for (CellSignalStrength css : cellSignalStrengths) {
                    // ignore null and invalid values
                    if (css == null || css.getDbm() == CellInfo.UNAVAILABLE) continue;
                    // check if an element of the same type is found in the current list
                    CachedSignalStrength ex = findMatching(currentValue, css);
                    // if it is the same item, pass the old item to keep cache old values
                    if (ex != null && ex.cellSignalStrength.equals(css)) {
                        // The reused entry keeps its original updatedAt, so age counts from when
                        // it was first cached, not from when it was last seen.
                        Log2.debug(TAG, "CellSignalStrength not changed - reusing " + ex);
                    } else {
                        // A changed or new reading gets a fresh timestamp.
                        ex = new CachedSignalStrength(css);
                    }
                    result.add(ex);
                }
            }

            // cached entries of a type not reported now are kept for up to 60 s
            if (currentValue != null) {
                long nowTime = new Date().getTime();
                // Example: an entry cached at 0 s and reported unchanged until 90 s is missing at
                // 95 s; 95000 - 0 > 60000, so it is dropped at once. A reading skipped for an
                // UNAVAILABLE dbm leaves its type unmatched, so a cached entry of that type
                // younger than 60 s survives.
                for (CachedSignalStrength ex : currentValue) {
                    // skip the item if it was cached more than one minute (60000 ms) ago
                    if (nowTime - ex.updatedAt > 60000) continue;
                    // check if this type of cached item appears in the new list
                    if (findMatching(result, ex.cellSignalStrength) == null) {
                        // if not, it was not "seen" in the current cycle
                        result.add(ex);
                    }
                }
            }
            liveData.setValue(result);
        });

        entries = liveData;
    }

    /** Find another item of the same type in the list */
    private CachedSignalStrength findMatching(List<CachedSignalStrength> strengths, CellSignalStrength css) {
        if (strengths == null) return null;

        for (CachedSignalStrength ex : strengths) {
            if (ex.cellSignalStrength.getClass().equals(css.getClass()))
                return ex;
        }

        return null;
    }


    public static class CachedSignalStrength {
        public final long updatedAt;
        public final CellSignalStrength cellSignalStrength;

        public CachedSignalStrength(CellSignalStrength cellSignalStrength) {
            this.updatedAt = new Date().getTime();
            this.cellSignalStrength = cellSignalStrength;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CellSignalStrengthEx{");
            sb.append("updatedAt=").append(updatedAt);
            sb.append(", cellSignalStrength=").append(cellSignalStrength);
            sb.append('}');
            return sb.toString();
        }
    }

}
