// Part of the project's own small state machine that stands in for stateless4j (see StateMachine).
package com.github.oxo42.stateless4j;

import java.util.HashMap;
import java.util.Map;

/**
 * The states of a machine. One config can serve several machines.
 */
public class StateMachineConfig<S, T> {
    private final Map<S, StateConfiguration<S, T>> states = new HashMap<>();

    /**
     * Returns the same configuration each time for one state, so a state can be configured in
     * several calls.
     */
    public StateConfiguration<S, T> configure(S state) {
        StateConfiguration<S, T> configuration = states.get(state);
        if (configuration == null) {
            configuration = new StateConfiguration<>(state);
            states.put(state, configuration);
        }
        return configuration;
    }

    /**
     * A state that was never configured accepts nothing and has no superstate.
     */
    StateConfiguration<S, T> get(S state) {
        return configure(state);
    }
}
