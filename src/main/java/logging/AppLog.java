package logging;

import app.logging.Log2;

/**
 * Static log calls of the speed-test runners. They go through Log2: v logs as verbose, i as info.
 */
public class AppLog {
    public static void v(String tag, String message, Throwable throwable) {
        Log2.verbose(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        Log2.info(tag, message);
    }

    public static void debug(String tag, String message) {
        Log2.debug(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log2.debug(tag, message, throwable);
    }
}
