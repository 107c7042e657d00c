package traffic;

/**
 * Byte counters of the device's network traffic since boot. A counter the device does not
 * support reads as a negative number.
 */
public interface TrafficSource {
    long getTotalRx();

    long getTotalTx();

    long getMobileRx();

    long getMobileTx();

    long uidRxBytes(int uid);
}
