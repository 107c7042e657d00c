// Stand-in for stateless4j: the project's own small hierarchical state machine, written from what
// TestScheduler and StreamTester call. The served com.github.oxo42:stateless4j:2.5.0 has no
// logger.Logger and no StateMachine.setLogger, and a class cannot be patched from outside, so this
// replaces the library whole (its dependency is dropped from the pom, since the same package names
// would clash): StateMachine, StateMachineConfig, StateConfiguration, triggers.TriggerWithParameters1,
// delegates.Action/Action1/Action2/Func/Func2 and logger.Logger, with only the members they call.
//
// Rules: a trigger is looked up in the current state, then in its superstates; the first behaviour
// whose guard holds decides. A transition leaves the states from the current one up to (not
// including) the lowest state shared with the destination's superstates, running their exit
// actions innermost first, then enters the destination's states below that one, outermost first,
// running the entry actions meant for the trigger. A destination equal to the current state runs
// no action. A trigger fired from inside an action is handled at once, nested.
package com.github.oxo42.stateless4j;

import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Action2;
import com.github.oxo42.stateless4j.delegates.Func;
import com.github.oxo42.stateless4j.logger.Logger;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;

import java.util.ArrayList;
import java.util.List;

public class StateMachine<S, T> {
    private static final String TAG = "StateMachine";
    private final StateMachineConfig<S, T> config;
    private final Func<S> stateAccessor;
    private final Action1<S> stateMutator;
    private Action2<S, T> unhandledTriggerAction = (state, trigger) -> {
        throw new IllegalStateException("Trigger " + trigger + " is not accepted in state " + state);
    };
    private Logger logger;

    public StateMachine(S initialState, StateMachineConfig<S, T> config) {
        this(initialState, new Holder<S>(), config);
    }

    private StateMachine(S initialState, Holder<S> holder, StateMachineConfig<S, T> config) {
        this(initialState, () -> holder.state, (state) -> holder.state = state, config);
    }

    /**
     * The state lives where the accessor and mutator say; it is set to the initial state here.
     */
    public StateMachine(S initialState, Func<S> stateAccessor, Action1<S> stateMutator,
                        StateMachineConfig<S, T> config) {
        this.config = config;
        this.stateAccessor = stateAccessor;
        this.stateMutator = stateMutator;
        stateMutator.doIt(initialState);
    }

    public S getState() {
        return stateAccessor.call();
    }

    /**
     * True in the state itself and in every state below it.
     */
    public boolean isInState(S state) {
        for (S s = getState(); s != null; s = config.get(s).getSuperstate()) {
            if (s.equals(state)) {
                return true;
            }
        }
        return false;
    }

    public void fire(T trigger) {
        publicFire(trigger, null);
    }

    public <A> void fire(TriggerWithParameters1<A, S, T> trigger, A argument) {
        publicFire(trigger.getTrigger(), argument);
    }

    /**
     * Replaces the default, which throws IllegalStateException.
     */
    public void onUnhandledTrigger(Action2<S, T> unhandledTriggerAction) {
        this.unhandledTriggerAction = unhandledTriggerAction;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Synchronized because TestScheduler's scheduler may run its posted triggers on several threads.
     */
    private synchronized void publicFire(T trigger, Object argument) {
        S source = getState();
        boolean[] guardRefused = {false};
        StateConfiguration.Behaviour<S, T> behaviour = null;
        for (S s = source; s != null && behaviour == null; s = config.get(s).getSuperstate()) {
            behaviour = config.get(s).find(trigger, guardRefused);
        }
        if (behaviour == null) {
            if (guardRefused[0] && logger != null) {
                logger.warning(TAG, "Guard refused " + trigger + " in " + source);
            }
            unhandledTriggerAction.doIt(source, trigger);
            return;
        }
        if (behaviour.destination == null) {
            // An ignored trigger.
            return;
        }
        try {
            S destination = behaviour.destination.call(argument);
            if (logger != null) {
                logger.debug(TAG, trigger + ": " + source + " -> " + destination);
            }
            transition(source, destination, trigger, argument);
        } catch (RuntimeException ex) {
            if (logger != null) {
                logger.error(TAG, "Firing " + trigger + " in " + source + " failed: " + ex);
            }
            throw ex;
        }
    }

    private void transition(S source, S destination, T trigger, Object argument) {
        List<S> destinationPath = superstatesOf(destination);
        S shared = null;
        for (S s = source; s != null; s = config.get(s).getSuperstate()) {
            if (destinationPath.contains(s)) {
                shared = s;
                break;
            }
            config.get(s).exit();
        }
        stateMutator.doIt(destination);
        // Entered outermost first: the path runs from the destination outwards.
        int sharedIndex = shared == null ? destinationPath.size() : destinationPath.indexOf(shared);
        for (int i = sharedIndex - 1; i >= 0; i--) {
            config.get(destinationPath.get(i)).enter(trigger, argument);
        }
    }

    /**
     * The state followed by its superstates, innermost first.
     */
    private List<S> superstatesOf(S state) {
        List<S> path = new ArrayList<>();
        for (S s = state; s != null; s = config.get(s).getSuperstate()) {
            path.add(s);
        }
        return path;
    }

    private static final class Holder<S> {
        S state;
    }
}
