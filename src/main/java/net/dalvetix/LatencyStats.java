/*
 * Turns round-trip samples into latency statistics for a probing task whose subclasses send probes
 * and update sent and received. Setters scale their inputs into the timing fields, and isReady
 * checks that they are all set. markRunning zeroes the counters and stamps the start time that
 * getProgress and isTimeUp measure from. computeStats sorts the non-zero samples, keeps the
 * fastest percentile share, and derives the minimum, maximum, mean, standard deviation and the
 * share under each threshold.
 */
package net.dalvetix;

import android.util.Pair;

import app.logging.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class LatencyStats extends ResultTask implements PingStats, RttResult {
    public static final String TAG = "b";
    protected String host;
    private List<Pair<Long, Long>> samples;
    private int threshold200ms;
    private int threshold150ms;
    private int threshold50ms;
    private int threshold30ms;
    protected String targetHost = "";
    protected int threads = 0;
    private double percentile = 90.0D;
    protected int expectedTotal = 0;
    private long minRtt = 0L;
    private long maxRtt = 0L;
    protected double rttAvg = 0.0D;
    private double rttStdDev = 0.0D;
    private int timeoutMs = 0;
    private long durationNs = 0L;
    protected int limit = 10000;
    protected int warmupSeconds = 0;
    protected int sent = 0;
    protected int received = 0;
    private long startNs = 0L;
    private boolean success = false;

    protected void sleepNanos(long millis, int nanos) {
        try {
            Thread.sleep(millis, nanos);
        } catch (InterruptedException e) {
            // An interruption is handed to failWith rather than rethrown.
            failWith("Sleep interrupted", e);
        }

    }

    // Sleeps for the rest of the timeout, but at least 20 ms.
    protected void throttle(long usedNs) {
        long remainingNs = timeoutMs - usedNs;
        if(remainingNs/1000000 < 20) {
            remainingNs = 20 * 1000000;
        }

        // Splits the span into whole millis and leftover nanos: 35,500,000 sleeps 35 ms plus
        // 500,000 ns, while anything under 20,000,000 becomes exactly 20 ms.
        sleepNanos((long) Math.floor(remainingNs / 1000000), (int) remainingNs % 1000000);
    }

    @Override
    public long getRttMin() {
        return this.minRtt;
    }

    @Override
    public void execute() {
        this.run();
    }

    @Override
    public void setSent(int expectedTotal) {
        this.expectedTotal = expectedTotal;
    }

    @Override
    public int getProgress() {
        // Progress is the larger of elapsed time over durationNs and sent over expectedTotal,
        // capped at 100: 30 of 100 sent with half of durationNs elapsed gives 50. With
        // expectedTotal 0 and nothing sent, 0/0 is NaN and the result is 0.
        double elapsedRatio = this.startNs > 0L && this.durationNs > 0L ? (double)(System.nanoTime() - this.startNs) / (double)this.durationNs : 0.0D;
        double progress = (double)this.sent / (double)this.expectedTotal;
        progress = elapsedRatio > progress ? elapsedRatio : progress;
        return (int)((progress > 1.0D ? 1.0D : progress) * 100.0D);
    }

    @Override
    public int getReceived() {
        return this.received;
    }

    @Override
    public double getRttAvg() {
        return this.rttAvg;
    }

    @Override
    public long getRttMax() {
        return this.maxRtt;
    }

    @Override
    public double getRttStdDev() {
        return this.rttStdDev;
    }

    @Override
    public int getSent() {
        return this.sent;
    }

    @Override
    public boolean getSuccess() {
        return this.isSuccess();
    }

    @Override
    public int getThreshold150ms() {
        return this.threshold150ms;
    }

    @Override
    public int getThreshold200ms() {
        return this.threshold200ms;
    }

    @Override
    public int getThreshold30ms() {
        return this.threshold30ms;
    }

    @Override
    public int getThreshold50ms() {
        return this.threshold50ms;
    }

    @Override
    public void setReceived(int value) {
        // Integer division drops the remainder: 2500 gives 2, and anything under 1000 gives 0,
        // which makes isReady fail.
        this.warmupSeconds = value / 1000;
    }

    @Override
    public void setPort(int threads) {
        this.threads = threads;
    }

    @Override
    public boolean isReady() {
        // Every field checked here must be non-zero and percentile must lie in 0..100; percentile
        // is private and only its initializer sets it, to 90.
        if (this.targetHost != null && !this.targetHost.isEmpty()) {
            if (this.threads == 0) {
                return false;
            } else if (this.expectedTotal == 0) {
                return false;
            } else if (this.warmupSeconds == 0) {
                return false;
            } else if (this.timeoutMs == 0) {
                return false;
            } else return !(this.percentile < 0.0D) && !(this.percentile > 100.0D);
        } else {
            return false;
        }
    }

    @Override
    protected synchronized void markRunning() {
        // Counters are cleared before super.markRunning and startNs is taken after it, so progress
        // and the time limit both count from this point.
        this.sent = 0;
        this.received = 0;
        super.markRunning();
        this.startNs = System.nanoTime();
    }

    @Override
    public void setThreshold(int value) {
        // Stored multiplied by 1000; throttle uses it as the full wait before subtracting the time
        // already spent.
        this.timeoutMs = value * 1000;
    }

    public boolean isSuccess() {
        return this.success;
    }

    protected void reportError(String message) {
        // Like failWith, only the first message is kept.
        this.setResultIfEmpty(message);
        Log2.debug(TAG, message);
    }

    protected void logError(String message, Exception e) {
        this.failWith(message, e);
        Log2.debug(TAG, message, e);
    }

    public boolean isTimeUp() {
        // A durationNs of 0 disables the limit, so this is then always false.
        return this.durationNs > 0L && System.nanoTime() - this.startNs > this.durationNs;
    }

    @Override
    public List<Pair<Long, Long>> getSamples() {
        return this.samples;
    }

    protected void resetResult() {
        this.success = false;
        this.markFinished();
    }

    @Override
    public void cancel() {
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void done() {
    }

    // Drops samples with a zero round trip and sorts the rest by round trip time.
    private List<Pair<Long, Long>> sortNonZero(List<Pair<Long, Long>> list) {
        List<Pair<Long, Long>> nonZero = new ArrayList<>();
        Iterator<Pair<Long, Long>> iterator = list.iterator();

        while (iterator.hasNext()) {
            Pair<Long, Long> pair = iterator.next();
            if (pair.second != 0L) {
                nonZero.add(pair);
            }
        }

        Collections.sort(nonZero, (left, right) -> {
            long leftRtt = left.second;
            long rightRtt = right.second;
            return leftRtt < rightRtt ? -1 : (leftRtt == rightRtt ? 0 : 1);
        });
        return nonZero;
    }

    protected void computeStats(List<Pair<Long, Long>> list) {
        // The raw list is kept before any check, so getSamples returns it even when no statistics
        // are produced; the early returns leave the previous statistic fields and success
        // untouched.
        this.samples = list;
        if (this.received <= 0) {
            return;
        }

        list = this.sortNonZero(list);
        int size = list.size();
        if (size <= 0) {
            return;
        }

        this.success = true;
        // The percentile keeps the fastest share: 20 samples at 90 give ceil(18.0) = 18, and 7
        // samples give ceil(6.3) = 7.
        int count = (int)Math.ceil(this.percentile / 100.0D * size);
        if (size <= 0) {
            return;
        }
        // Only the samples inside the percentile enter the statistics below, each divided by count.
        list = list.subList(0, count);

        this.rttAvg = 0.0D;
        int under150 = 0;
        int under200 = 0;
        int under50 = 0;
        int under30 = 0;

        for(Iterator<Pair<Long, Long>> iterator = list.iterator(); iterator.hasNext(); ) {
            Pair<Long, Long> pair = iterator.next();
            long rtt = pair.second;
            this.rttAvg += rtt;
            // The checks are nested, so a sample counted under 30,000,000 also counts under each
            // larger bound.
            if (rtt <= 200000000L) {
                ++under200;
                if (rtt <= 150000000L) {
                    ++under150;
                    if (rtt <= 50000000L) {
                        ++under50;
                        if (rtt <= 30000000L) {
                            ++under30;
                        }
                    }
                }
            }
        }

        // Because the list is sorted ascending, its first and last entries are the minimum and
        // maximum within the percentile.
        this.minRtt = list.get(0).second;
        this.maxRtt = list.get(count - 1).second;
        // Each share is a rounded percentage of count: 3 of 4 samples under 50,000,000 give
        // threshold50ms 75.
        this.threshold30ms = (int)Math.round((double)under30 * 100.0D / (double)count);
        this.threshold50ms = (int)Math.round((double)under50 * 100.0D / (double)count);
        this.threshold150ms = (int)Math.round((double)under150 * 100.0D / (double)count);
        this.threshold200ms = (int)Math.round((double)under200 * 100.0D / (double)count);
        this.rttAvg /= count;
        Log2.debug(TAG, String.format("Average: %.2f", this.rttAvg));
        this.rttStdDev = 0.0D;
        // The standard deviation divides by count - 1, and a single sample leaves it at 0.
        if (count - 1 > 0) {
            Iterator<Pair<Long, Long>> iterator = list.iterator();

            while(iterator.hasNext()) {
                Pair<Long, Long> pair = iterator.next();
                this.rttStdDev += Math.pow((double)pair.second - this.rttAvg, 2.0D);
            }

            this.rttStdDev = Math.sqrt(this.rttStdDev / (count - 1));
        }

        Log2.debug(TAG, String.format("Stddev: %.2f", this.rttStdDev));
    }

    @Override
    public void setHost(String host) {
        this.targetHost = host;
    }

    @Override
    public void setRttMin(long value) {
        // Stored multiplied by 1000 as durationNs, which getProgress and isTimeUp use as the run
        // length.
        this.durationNs = value * 1000L;
    }
}
