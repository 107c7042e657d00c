// Part of the project's own small state machine that stands in for stateless4j (see StateMachine).
package com.github.oxo42.stateless4j.delegates;

public interface Action2<A, B> {
    void doIt(A arg1, B arg2);
}
