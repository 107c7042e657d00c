// Part of the project's own small state machine that stands in for stateless4j (see StateMachine).
package com.github.oxo42.stateless4j;

import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Func;
import com.github.oxo42.stateless4j.delegates.Func2;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;

import java.util.ArrayList;
import java.util.List;

/**
 * What one state does: the triggers it accepts and where they lead, its superstate, and the actions
 * run on entering and leaving it. Every method returns this configuration for chaining.
 */
public class StateConfiguration<S, T> {
    private final S state;
    private S superstate;
    private final List<Behaviour<S, T>> behaviours = new ArrayList<>();
    private final List<EntryAction<T>> entryActions = new ArrayList<>();
    private final List<Action> exitActions = new ArrayList<>();

    StateConfiguration(S state) {
        this.state = state;
    }

    public StateConfiguration<S, T> permit(T trigger, S destination) {
        return add(trigger, null, (argument) -> destination);
    }

    public StateConfiguration<S, T> permitDynamic(T trigger, Func<S> destinationSelector) {
        return add(trigger, null, (argument) -> destinationSelector.call());
    }

    public <A> StateConfiguration<S, T> permitDynamic(TriggerWithParameters1<A, S, T> trigger,
                                                      Func2<A, S> destinationSelector) {
        return add(trigger.getTrigger(), null, (argument) -> destinationSelector.call(trigger.cast(argument)));
    }

    /**
     * While the guard returns false the trigger counts as not accepted here.
     */
    public StateConfiguration<S, T> permitDynamicIf(T trigger, Func<S> destinationSelector, Func<Boolean> guard) {
        return add(trigger, guard, (argument) -> destinationSelector.call());
    }

    /**
     * The trigger is accepted and nothing happens: no transition, no action.
     */
    public StateConfiguration<S, T> ignore(T trigger) {
        return add(trigger, null, null);
    }

    public StateConfiguration<S, T> onEntry(Action action) {
        entryActions.add(new EntryAction<>(null, (argument) -> action.doIt()));
        return this;
    }

    public StateConfiguration<S, T> onEntryFrom(T trigger, Action action) {
        entryActions.add(new EntryAction<>(trigger, (argument) -> action.doIt()));
        return this;
    }

    public <A> StateConfiguration<S, T> onEntryFrom(TriggerWithParameters1<A, S, T> trigger, Action1<A> action,
                                                    Class<A> argumentClass) {
        entryActions.add(new EntryAction<>(trigger.getTrigger(), (argument) -> action.doIt(argumentClass.cast(argument))));
        return this;
    }

    public StateConfiguration<S, T> onExit(Action action) {
        exitActions.add(action);
        return this;
    }

    /**
     * Triggers this state does not accept are looked up in the superstate, and the machine counts
     * as in the superstate too.
     */
    public StateConfiguration<S, T> substateOf(S superstate) {
        this.superstate = superstate;
        return this;
    }

    S getState() {
        return state;
    }

    S getSuperstate() {
        return superstate;
    }

    private StateConfiguration<S, T> add(T trigger, Func<Boolean> guard, Func2<Object, S> destination) {
        behaviours.add(new Behaviour<>(trigger, guard, destination));
        return this;
    }

    /**
     * The first behaviour for the trigger whose guard holds, or null. guardRefused[0] tells whether
     * some behaviour for it was refused by its guard.
     */
    Behaviour<S, T> find(T trigger, boolean[] guardRefused) {
        for (Behaviour<S, T> behaviour : behaviours) {
            if (!behaviour.trigger.equals(trigger)) {
                continue;
            }
            if (behaviour.guard == null || Boolean.TRUE.equals(behaviour.guard.call())) {
                return behaviour;
            }
            guardRefused[0] = true;
        }
        return null;
    }

    void enter(T trigger, Object argument) {
        for (EntryAction<T> entry : entryActions) {
            if (entry.trigger == null || entry.trigger.equals(trigger)) {
                entry.action.doIt(argument);
            }
        }
    }

    void exit() {
        for (Action action : exitActions) {
            action.doIt();
        }
    }

    static final class Behaviour<S, T> {
        final T trigger;
        final Func<Boolean> guard;
        /**
         * Null for an ignored trigger.
         */
        final Func2<Object, S> destination;

        Behaviour(T trigger, Func<Boolean> guard, Func2<Object, S> destination) {
            this.trigger = trigger;
            this.guard = guard;
            this.destination = destination;
        }
    }

    private static final class EntryAction<T> {
        /**
         * Null runs the action whatever the trigger.
         */
        final T trigger;
        final Action1<Object> action;

        EntryAction(T trigger, Action1<Object> action) {
            this.trigger = trigger;
            this.action = action;
        }
    }
}
