/*
 * Abstract Logger2 that passes every call, with the same arguments, to a wrapped delegate. When
 * the delegate is null, every method silently does nothing. A subclass can override selected
 * methods and keep forwarding for the rest.
 */
package app.logging;

public abstract class ForwardingLogger implements Logger2 {
    /**
     * May be null; each method checks it before forwarding instead of failing.
     */
    private final Logger2 delegate;

    public ForwardingLogger(Logger2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void debug(String tag, String message) {
        // Reads the field into a local once, and the same pattern repeats in every method below.
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.debug(tag, message);
        }
    }

    @Override
    public void error(String tag, String message) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.error(tag, message);
        }
    }

    @Override
    public void warning(String tag, String message, Throwable throwable) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.warning(tag, message, throwable);
        }
    }

    @Override
    public void debug(String tag, String message, Throwable throwable) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.debug(tag, message, throwable);
        }
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.error(tag, message, throwable);
        }
    }

    @Override
    public void warning(String tag, String message) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.warning(tag, message);
        }
    }

    @Override
    public void setTag(String tag) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.setTag(tag);
        }
    }
}
