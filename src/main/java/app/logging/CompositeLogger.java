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
    public void debug(String tag, String message) {
        for (Logger2 logger : loggers) {
            logger.debug(tag, message);
        }
    }

    @Override
    public void debug(String tag, String message, Throwable throwable) {
        for (Logger2 logger : loggers) {
            logger.debug(tag, message, throwable);
        }
    }

    @Override
    public void error(String tag, String message) {
        for (Logger2 logger : loggers) {
            logger.error(tag, message);
        }
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        for (Logger2 logger : loggers) {
            logger.error(tag, message, throwable);
        }
    }

    @Override
    public void setTag(String tag) {
        for (Logger2 logger : loggers) {
            logger.setTag(tag);
        }
    }

    @Override
    public void warning(String tag, String message) {
        for (Logger2 logger : loggers) {
            logger.warning(tag, message);
        }
    }

    @Override
    public void warning(String tag, String message, Throwable throwable) {
        for (Logger2 logger : loggers) {
            logger.warning(tag, message, throwable);
        }
    }
}
