/*
 * Logging contract with debug, warning and error levels, each taking a tag and a message and
 * optionally a Throwable, plus setTag.
 */
package app.logging;

public interface Logger2 {
    void debug(String tag, String message);

    void debug(String tag, String message, Throwable throwable);

    void error(String tag, String message);

    void error(String tag, String message, Throwable throwable);

    void setTag(String tag);

    void warning(String tag, String message);

    void warning(String tag, String message, Throwable throwable);
}
