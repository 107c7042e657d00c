package app.config2;

import android.content.Context;
import android.util.Log;

import javax.inject.Inject;

/**
 * Logging settings of the SDK: the level Log2 gates on and the codes of the counter units
 * (R.CounterUnit).
 */
public class LogConfig {
    public static final int COUNTER_100M = 0;
    public static final int COUNTER_10M = 1;
    public static final int COUNTER_1M = 2;
    public static final int COUNTER_100K = 3;
    public static final int COUNTER_10K = 4;
    public static final int COUNTER_1K = 5;

    /**
     * Log2 logs a call whose level is at most this one; DEBUG lets every call through.
     */
    public static int logLevel = Log.DEBUG;

    @Inject
    public LogConfig(Context context) {
    }
}
