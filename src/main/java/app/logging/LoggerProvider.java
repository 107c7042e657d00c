/*
 * Contract for obtaining a Logger2; LoggerComponent extends it to expose its logger.
 */
package app.logging;

public interface LoggerProvider {
    Logger2 getLogger();
}
