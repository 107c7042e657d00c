// Part of the project's own small state machine that stands in for stateless4j (see StateMachine).
package com.github.oxo42.stateless4j.delegates;

/**
 * A function of one argument; the second type parameter is the result.
 */
public interface Func2<A, R> {
    R call(A arg);
}
