/*
 * Maps an integer network-type code to a display label and a pair of fixed downlink and uplink
 * throughput estimates. fromCode does a linear search over all constants and falls back to UNKNOWN
 * for negative or unmatched codes; UNKNOWN itself owns code 0.
 */
package pl.rendator.rfcore.signal;

public enum NetworkType2 {

    UNKNOWN(0, "?", -1, -1),

    GPRS(1, "GPRS", 10 * 1000, 5 * 1000),

    /**
     * Estimates are evaluated in int arithmetic when the class loads, so EDGE stores 236 * 1000 /
     * 8 = 29500 and 14400 * 1000 / 8 gives 1800000; the largest product, 450 * 1000 * 1000, still
     * fits in an int before the division.
     */
    EDGE(2, "EDGE", 236 * 1000 / 8, 118 * 1000 / 8),

    UMTS(3, "UMTS", 48000, 7500),

    CDMA(4, "CDMA", 48000, 7500),

    EVDO_0(5, "EVDO 0", 250 * 1000, 144 * 1000 / 8),

    EVDO_A(6, "EVDO A", 3100 * 1000 / 8, 1800 * 1000 / 8),

    ONE_X_RTT(7, "1xRTT", 144 * 1000 / 8, 144 * 1000 / 8),

    HSDPA(8, "HSDPA", 14400 * 1000 / 8, 5700 * 1000 / 8),

    HSUPA(9, "HSUPA", 1800 * 1000, 712500),

    HSPA(10, "HSPA", 1800 * 1000, 712500),

    IDEN(11, "iDEN", -1, -1),

    EVDO_B(12, "EVDO B", 14400 * 1000 / 8, 5700 * 1000 / 8),

    LTE(13, "LTE", 450 * 1000 * 1000 / 8, 100 * 1000 * 1000 / 8),

    EHRPD(14, "eHRPD", -1, -1),

    HSPAP(15, "HSPA+", 42200 * 1000 / 8, 20 * 1000 * 1000 / 8),

    GSM(16, "GSM", -1, -1),

    SCDMA(17, "SCDMA", 450 * 1000 * 1000 / 8, 100 * 1000 * 1000 / 8),

    IWLAN(18, "IWLAN", 450 * 1000 * 1000 / 8, 100 * 1000 * 1000 / 8),

    LTE_CA(19, "LTE+", 450 * 1000 * 1000 / 8, 100 * 1000 * 1000 / 8),

    NR(20, "5G", 312500000, 312500000),

    WCDMA(100, "WCDMA", 48000, 7500),

    NR_NSA(101, "5G NSA", 312500000, 312500000);

    public static NetworkType2 fromCode(int code) {
        if (code < 0) {
            return UNKNOWN;
        }

        for (NetworkType2 t : values()) {
            if (t.code == code) {
                return t;
            }
        }

        return UNKNOWN;
    }

    public final int code;

    public final String label;

    /*
    * Estimates
    * */
    public final int downlinkKbps;
    public final int uplinkKbps;

    private NetworkType2(int code, String label, int downlinkKbps, int uplinkKbps) {
        this.code = code;
        this.label = label;
        this.downlinkKbps = downlinkKbps;
        this.uplinkKbps = uplinkKbps;
    }
}
