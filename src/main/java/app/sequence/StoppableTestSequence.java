/*
 * Adds a stop switch on top of the subclass's hasMore() check; once stop() is called, hasNext()
 * reports false for good.
 */
package app.sequence;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;

public abstract class StoppableTestSequence<T extends BaseParseTest<? extends TestResult>> implements
        TestSequence<T> {

    /**
     * Volatile so a stop() from another thread is seen by the thread calling hasNext().
     */
    private volatile boolean stopped = false;

    @Override
    public final boolean hasNext() {
        return !stopped && hasMore();
    }

    @Override
    public void stop() {
        stopped = true;
    }

    protected abstract boolean hasMore();
}
