/*
 * Captures one reading of traffic volumes and rates as six labelled BitrateValue measurements:
 * total and mobile received and sent volumes, plus send and receive speeds. snapshot fills every
 * one from a TrafficSource and a RateMonitor and stamps the capture time; create returns an
 * instance with nothing set, for callers to fill through the getters.
 */
package pl.rendator.rfcore.signal;

import java.util.Date;

import app.signal2.BitrateValue;

import traffic.RateMonitor;
import traffic.TrafficSource;

public class TrafficStats2 {

    private final BitrateValue totalRx = new BitrateValue("Total Rx", "Mb");
    private final BitrateValue totalTx = new BitrateValue("Total Tx", "Mb");

    private final BitrateValue mobileRx = new BitrateValue("Mobile Rx", "Mb");
    private final BitrateValue mobileTx = new BitrateValue("Mobile Tx", "Mb");

    private final BitrateValue speedTx = new BitrateValue("Speed Tx", "Mbps");
    private final BitrateValue speedRx = new BitrateValue("Speed Rx", "Mbps");

    private long timestamp;

    private TrafficStats2() {
    }

    public static TrafficStats2 create() {
        return new TrafficStats2();
    }

    public BitrateValue getMobileRx() {
        return mobileRx;
    }

    public BitrateValue getSpeedRx() {
        return speedRx;
    }

    public BitrateValue getTotalRx() {
        return totalRx;
    }

    public BitrateValue getMobileTx() {
        return mobileTx;
    }

    public BitrateValue getSpeedTx() {
        return speedTx;
    }

    public BitrateValue getTotalTx() {
        return totalTx;
    }

    @Override
    public String toString() {
        // Lists the speeds Tx before Rx, unlike the volumes, and ends with a newline.
        return "" + totalRx + totalTx + mobileRx + mobileTx + speedTx + speedRx + "\n";
    }

    /**
     * Capture current traffic stats instance
     */
    public static TrafficStats2 snapshot(TrafficSource trafficSource, RateMonitor rateMonitor) {
        TrafficStats2 stats = TrafficStats2.create();

        // Wall-clock milliseconds, taken before any counter is read.
        stats.timestamp = new Date().getTime();
        stats.totalRx.setRaw(trafficSource.getTotalRx());
        stats.totalTx.setRaw(trafficSource.getTotalTx());
        stats.mobileRx.setRaw(trafficSource.getMobileRx());
        stats.mobileTx.setRaw(trafficSource.getMobileTx());
        // Speeds come from the rate monitor rather than the traffic source that supplied the
        // volumes.
        stats.speedTx.setRaw(rateMonitor.getSpeedTx());
        stats.speedRx.setRaw(rateMonitor.getSpeedRx());

        return stats;
    }
}
