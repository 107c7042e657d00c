// Part of the project's own small state machine that stands in for stateless4j (see StateMachine).
// The served stateless4j 2.5.0 has no logger, which TestScheduler and StreamTester set.
package com.github.oxo42.stateless4j.logger;

/**
 * Receives what the machine reports: debug for each transition, warning for a trigger whose guard
 * refused it, error for an action that threw. The first argument is the machine's tag.
 */
public interface Logger {
    void debug(String tag, String message);

    void warning(String tag, String message);

    void error(String tag, String message);
}
