// Part of the project's own small state machine that stands in for stateless4j (see StateMachine).
package com.github.oxo42.stateless4j.triggers;

/**
 * A trigger that is fired with one argument of type A, which reaches the dynamic destination
 * selector and the entry actions configured for it.
 */
public class TriggerWithParameters1<A, S, T> {
    private final T trigger;
    private final Class<A> argumentClass;

    public TriggerWithParameters1(T trigger, Class<A> argumentClass) {
        this.trigger = trigger;
        this.argumentClass = argumentClass;
    }

    public T getTrigger() {
        return trigger;
    }

    /**
     * A null argument is accepted: TestScheduler fires START with a null schedule to stop.
     */
    public A cast(Object argument) {
        return argumentClass.cast(argument);
    }
}
