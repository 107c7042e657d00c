/*
 * Per-package usage record holding received and sent bytes for mobile and Wi-Fi, foreground and
 * background time, and launch count. Every counter starts at UNKNOWN_VALUE. The add methods
 * accumulate through addValue, which treats -1 as absent, so an unknown side never subtracts from
 * a sum; the setters overwrite outright. Totals such as getMobileBytes, getWifiBytes,
 * getTotalBytes and getTotalTime combine their parts the same way. A total is -1 when every part
 * is -1, and otherwise the sum of the known parts.
 */
package pl.rendator.rfcore.usage;

public class Application {
    /**
     * Marks a value as not yet known; addValue treats it as absent, not as the number -1.
     */
    public static final int UNKNOWN_VALUE = -1;
    private final String packageName;
    private long rxMobileBytes = UNKNOWN_VALUE;
    private long txMobileBytes = UNKNOWN_VALUE;
    private long rxWifiBytes = UNKNOWN_VALUE;
    private long txWifiBytes = UNKNOWN_VALUE;
    private long fgTime = UNKNOWN_VALUE;
    private long bgTime = UNKNOWN_VALUE;
    private int launchCount = UNKNOWN_VALUE;

    public Application(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Network type 0 updates the mobile counters and 1 the Wi-Fi counters; any other type matches
     * no case and the bytes are ignored. Example: rxMobileBytes is -1, addRxBytes(0, 500) makes it
     * 500, then addRxBytes(0, 300) makes it 800.
     */
    private void addBytes(int networkType, boolean rx, long newBytes) {
        switch (networkType) {
            case 0:
                if (rx) {
                    this.rxMobileBytes = addValue(rxMobileBytes, newBytes);
                } else {
                    this.txMobileBytes = addValue(txMobileBytes, newBytes);
                }
                break;
            case 1:
                if (rx) {
                    this.rxWifiBytes = addValue(rxWifiBytes, newBytes);
                } else {
                    this.txWifiBytes = addValue(txWifiBytes, newBytes);
                }
                break;
        }
    }

    public void addBgTime(long bgTime) {
        this.bgTime = addValue(this.bgTime, bgTime);
    }

    public void addFgTime(long fgTime) {
        this.fgTime = addValue(this.fgTime, fgTime);
    }

    /**
     * Uses the int overload of addValue, so the same sentinel rules apply to the count.
     */
    public void addLaunchCount(int launchCount) {
        this.launchCount = addValue(this.launchCount, launchCount);
    }

    public void addRxBytes(int networkType, long rxBytes) {
        addBytes(networkType, true, rxBytes);
    }

    public void addTxBytes(int networkType, long txBytes) {
        addBytes(networkType, false, txBytes);
    }

    public long getBgTime() {
        return bgTime;
    }

    public long getFgTime() {
        return fgTime;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    /**
     * The inner call with UNKNOWN_VALUE just returns rxMobileBytes, so the result is addValue(rx,
     * tx). Example: rx -1 and tx 200 gives 200; both -1 gives -1.
     */
    public long getMobileBytes() {
        return addValue(addValue(UNKNOWN_VALUE, rxMobileBytes), txMobileBytes);
    }

    public String getPackageName() {
        return packageName;
    }

    public long getRxMobileBytes() {
        return rxMobileBytes;
    }

    public long getRxWifiBytes() {
        return rxWifiBytes;
    }

    /**
     * Built from the two per-network totals. Example: mobile -1 and Wi-Fi 900 gives 900; mobile
     * 100 and Wi-Fi 900 gives 1000.
     */
    public long getTotalBytes() {
        return addValue(addValue(UNKNOWN_VALUE, getMobileBytes()), getWifiBytes());
    }

    /**
     * Background plus foreground time, where an unknown side counts as absent.
     */
    public long getTotalTime() {
        return addValue(addValue(UNKNOWN_VALUE, bgTime), fgTime);
    }

    public long getTxMobileBytes() {
        return txMobileBytes;
    }

    public long getTxWifiBytes() {
        return txWifiBytes;
    }

    public long getWifiBytes() {
        return addValue(addValue(UNKNOWN_VALUE, rxWifiBytes), txWifiBytes);
    }

    /**
     * Setters replace the value, so passing UNKNOWN_VALUE marks the field unknown again.
     */
    public void setBgTime(long bgTime) {
        this.bgTime = bgTime;
    }

    public void setFgTime(long fgTime) {
        this.fgTime = fgTime;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setRxMobileBytes(long rxMobileBytes) {
        this.rxMobileBytes = rxMobileBytes;
    }

    public void setRxWifiBytes(long rxWifiBytes) {
        this.rxWifiBytes = rxWifiBytes;
    }

    public void setTxMobileBytes(long txMobileBytes) {
        this.txMobileBytes = txMobileBytes;
    }

    public void setTxWifiBytes(long txWifiBytes) {
        this.txWifiBytes = txWifiBytes;
    }

    @Override
    public String toString() {
        // The leading newline starts each record on its own line when several are printed
        // together.
        return "\nApplication{" +
                "packageName='" + packageName + '\'' +
                ", rxMobileBytes=" + rxMobileBytes +
                ", txMobileBytes=" + txMobileBytes +
                ", rxWifiBytes=" + rxWifiBytes +
                ", txWifiBytes=" + txWifiBytes +
                ", fgTime=" + fgTime +
                ", bgTime=" + bgTime +
                ", launchCount=" + launchCount +
                '}';
    }

    /**
     * Sentinel-aware addition. If either side is UNKNOWN_VALUE the other is returned unchanged, so
     * both unknown stays -1. Example: (-1, 3) gives 3, (4, -1) gives 4, (4, 3) gives 7.
     */
    private int addValue(int value, int newValue) {
        if (value == UNKNOWN_VALUE) {
            return newValue;
        }
        if (newValue == UNKNOWN_VALUE) {
            return value;
        }
        return value + newValue;
    }

    /**
     * Long overload with the same rules, used for the byte counts and times.
     */
    private long addValue(long value, long newValue) {
        if (value == UNKNOWN_VALUE) {
            return newValue;
        }
        if (newValue == UNKNOWN_VALUE) {
            return value;
        }
        return value + newValue;
    }
}
