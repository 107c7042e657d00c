/*
 * Task runner that starts a subtest only when the base runner allows it and the subtest reports
 * ready, runs it by calling execute with no time limit, and calls done before the base finish
 * notification. onFinished executes the given subtest synchronously between start and finish
 * notifications.
 */
package net.dalvetix;

import app.task.AbstractTaskRunner;

public class TaskQueue<T extends  Subtest> extends AbstractTaskRunner<T> implements TaskListener<T> {
    public TaskQueue() {
        super(true);
    }

    @Override
    protected boolean canStart(T task) {
        if (! super.canStart(task)) {
            return false;
        }
        return task != null && task.isReady();
    }

    @Override
    protected void notifyFinished(T subtest) {
        subtest.done();
        super.notifyFinished(subtest);
    }

    @Override
    protected int getTimeLimitMs(T t) {
        // No task has a time limit.
        return -1;
    }

    @Override
    public void onFinished(T event) {
        notifyStarted(event);
        event.execute();
        notifyFinished(event);
    }

    @Override
    protected void runTask(T t) {
        if (t != null) {
            t.execute();
        }
    }
}
