package traffic;

import android.os.SystemClock;

/**
 * Transfer rates in bytes per second. Each getter compares the total counter with its reading at
 * the previous call of the same getter, so the rate covers the time between two calls.
 */
public class RateMonitor {
    private final TrafficSource source;
    private final Rate rx = new Rate();
    private final Rate tx = new Rate();

    public RateMonitor(TrafficSource source) {
        this.source = source;
    }

    /**
     * Null on the first call and whenever the counter is unsupported or went back (a reset).
     */
    public Long getSpeedRx() {
        return rx.next(source.getTotalRx(), SystemClock.elapsedRealtime());
    }

    public Long getSpeedTx() {
        return tx.next(source.getTotalTx(), SystemClock.elapsedRealtime());
    }

    private static class Rate {
        private long lastBytes = -1;
        private long lastTimeMs;

        synchronized Long next(long bytes, long timeMs) {
            Long rate = null;
            if (lastBytes >= 0 && bytes >= lastBytes && timeMs > lastTimeMs) {
                rate = (bytes - lastBytes) * 1000 / (timeMs - lastTimeMs);
            }
            lastBytes = bytes;
            lastTimeMs = timeMs;
            return rate;
        }
    }
}
