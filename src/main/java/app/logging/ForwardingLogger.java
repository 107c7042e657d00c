package app.logging;

/**
 * Base decorator that forwards every Logger2 call to a delegate. A null delegate turns every call
 * into a no-op instead of throwing.
 */
public abstract class ForwardingLogger implements Logger2 {
    private final Logger2 delegate;

    public ForwardingLogger(Logger2 logger2) {
        this.delegate = logger2;
    }

    @Override
    public void debug(String str, String str2) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.debug(str, str2);
        }
    }

    @Override
    public void error(String str, String str2) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.error(str, str2);
        }
    }

    @Override
    public void warning(String str, String str2, Throwable th) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.warning(str, str2, th);
        }
    }

    @Override
    public void debug(String str, String str2, Throwable th) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.debug(str, str2, th);
        }
    }

    @Override
    public void error(String str, String str2, Throwable th) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.error(str, str2, th);
        }
    }

    @Override
    public void warning(String str, String str2) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.warning(str, str2);
        }
    }

    /**
     * The tag is forwarded too, so it changes for every holder of the same delegate.
     */
    @Override
    public void setTag(String str) {
        Logger2 logger2 = this.delegate;
        if (logger2 != null) {
            logger2.setTag(str);
        }
    }
}
