/*
 * Maps a magnitude to one of six counter units and turns a value into a reading between 0 and 999.
 * fromScale walks the constants in declaration order, largest scale first. scaleValue multiplies
 * by the chosen unit's multiplier, rounds the result and clamps it into 0..999.
 */
package R;

import app.config2.LogConfig;

public enum CounterUnit {
    COUNTER_100M(100.0, 1, LogConfig.COUNTER_100M),
    COUNTER_10M(10.0, 10, LogConfig.COUNTER_10M),
    COUNTER_1M(1.0, 100, LogConfig.COUNTER_1M),
    COUNTER_100K(0.1, 1000, LogConfig.COUNTER_100K),
    COUNTER_10K(0.01, 10000, LogConfig.COUNTER_10K),
    COUNTER_1K(0.0, 100000, LogConfig.COUNTER_1K);

    /**
     * Returns the first constant whose scale is at most value. For example, 5.0 gives COUNTER_1M
     * and 0.05 gives COUNTER_10K. Negative values and NaN pass no comparison and fall through to
     * COUNTER_1K.
     */
    public static CounterUnit fromScale(double value) {
        for (CounterUnit counterUnit : values()) {
            if (counterUnit.scale <= value) {
                return counterUnit;
            }
        }
        return COUNTER_1K;
    }

    public int getCounterCode() {
        return this.counterCode;
    }

    private final int counterCode;
    private final int multiplier;
    private final double scale;

    /**
     * Example: COUNTER_10K.scaleValue(0.05) rounds 0.05 × 10000 to 500. A value of 0.2 would give
     * 2000, which is clamped to 999.
     */
    public int scaleValue(double value) {
        return clamp((int) Math.round(value * this.multiplier));
    }

    private int clamp(int value) {
        if (value > 999) {
            return 999;
        }
        return value < 0 ? 0 : value;
    }

    CounterUnit(double scale, int multiplier, int counterCode) {
        this.scale = scale;
        this.multiplier = multiplier;
        this.counterCode = counterCode;
    }
}
