package app.logging;

import java.util.List;

/**
 * Passes every call on to each logger of the list, in list order.
 */
public class CompositeLogger implements Logger2 {
    private final List<Logger2> loggers;

    public CompositeLogger(List<Logger2> loggers) {
        this.loggers = loggers;
    }

    @Override
    public void debug(String str, String str2) {
        for (Logger2 logger : loggers) {
            logger.debug(str, str2);
        }
    }

    @Override
    public void debug(String str, String str2, Throwable th) {
        for (Logger2 logger : loggers) {
            logger.debug(str, str2, th);
        }
    }

    @Override
    public void error(String str, String str2) {
        for (Logger2 logger : loggers) {
            logger.error(str, str2);
        }
    }

    @Override
    public void error(String str, String str2, Throwable th) {
        for (Logger2 logger : loggers) {
            logger.error(str, str2, th);
        }
    }

    @Override
    public void setTag(String str) {
        for (Logger2 logger : loggers) {
            logger.setTag(str);
        }
    }

    @Override
    public void warning(String str, String str2) {
        for (Logger2 logger : loggers) {
            logger.warning(str, str2);
        }
    }

    @Override
    public void warning(String str, String str2, Throwable th) {
        for (Logger2 logger : loggers) {
            logger.warning(str, str2, th);
        }
    }
}
