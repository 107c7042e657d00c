package app.logging;

/**
 * AndroidLogger passes the first argument of each call as the Android log tag.
 */
public interface Logger2 {
    void debug(String str, String str2);

    void debug(String str, String str2, Throwable th);

    void error(String str, String str2);

    void error(String str, String str2, Throwable th);

    void setTag(String str);

    void warning(String str, String str2);

    void warning(String str, String str2, Throwable th);
}
