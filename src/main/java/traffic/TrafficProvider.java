/*
 * Backs TrafficSource with android.net.TrafficStats: total and mobile-only byte counts in each
 * direction, plus received bytes for a single uid, which has no transmit counterpart here.
 */
package traffic;

import android.net.TrafficStats;

/**
 * Reads the counters from android.net.TrafficStats at each call; nothing is cached.
 */
public class TrafficProvider implements TrafficSource {

    @Override
    public long getTotalRx() {
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public long getTotalTx() {
        return TrafficStats.getTotalTxBytes();
    }

    @Override
    public long getMobileRx() {
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long getMobileTx() {
        return TrafficStats.getMobileTxBytes();
    }

    @Override
    public long uidRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }
}
