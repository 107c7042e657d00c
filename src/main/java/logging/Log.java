package logging;

import app.logging.Log2;

/**
 * Static log calls of the permission handlers. They go through Log2.
 */
public class Log {
    public static void info(String tag, String message) {
        Log2.info(tag, message);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        Log2.verbose(tag, message, throwable);
    }
}
