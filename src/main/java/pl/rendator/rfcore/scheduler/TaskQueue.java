/*
 * Keeps runnables in a priority queue ordered by target wall-clock time, with ties broken by
 * creation order, and hands out those whose time has come. schedule adds an entry, remove drops
 * every entry whose task equals the given runnable, and pollDue returns a lazy iterator that polls
 * entries from the head while their time has passed. Only remove is synchronized; the other
 * methods touch the queue without locking.
 */
package pl.rendator.rfcore.scheduler;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.PriorityQueue;

import app.logging.Log2;

/**
 * Wrapper over priority queue which allows to obtain all elements which should be scheduled.
 */
public class TaskQueue<T extends Runnable> {
    private final PriorityQueue<ScheduledTask<T>> queue;

    private static final String TAG = "h";

    public TaskQueue() {
        // createdAt comes from System.nanoTime at construction, so equal runAt values keep
        // creation order: two tasks at 1000 created at nanos 5 and 9 come out 5 first.
        queue = new PriorityQueue<>(
                Comparator.comparingLong((ScheduledTask scheduledTask) -> scheduledTask.runAt)
                        .thenComparingLong(scheduledTask -> scheduledTask.createdAt)
        );
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized void remove(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        for (Iterator<ScheduledTask<T>> iterator = queue.iterator(); iterator.hasNext(); ) {
            ScheduledTask scheduledTask = iterator.next();
            // equals is used rather than identity, and the loop runs past the first match, so all
            // equal entries are removed.
            if (runnable.equals(scheduledTask.task)) {
                iterator.remove();
                Log2.debug(TAG, "Removing: " + scheduledTask);
            }

        }
    }

    /**
     * Obtains only <b>due</b> elements from the <b>queue</b>.
     * <p>
     * The due elements are the elements whose time has already passed by the wall clock.
     *
     * @return an iterator which polls the due elements from the queue.
     */
    public Iterator<T> pollDue() {
        return new Iterator<T>() {

            @Override
            public boolean hasNext() {
                ScheduledTask<T> scheduledTask = queue.peek();
                if (scheduledTask == null) {
                    return false;
                }
                // True only while the head's runAt is not after now: runAt 1000 is due at time
                // 1000, but not at 999.
                return new Date().getTime() >= scheduledTask.runAt;

            }

            @Override
            public T next() {
                // next polls the head without re-checking the due time, so each call should follow
                // a true hasNext; on an empty queue it returns null.
                ScheduledTask<T> scheduledTask = queue.poll();
                if (scheduledTask == null) {
                    return null;
                }
                return scheduledTask.task;
            }
        };
    }

    public void schedule(long time, T task) {
        final ScheduledTask<T> scheduledTask = new ScheduledTask<>(time, task);
        Log2.debug(TAG, "Scheduling: " + scheduledTask);

        queue.add(scheduledTask);
    }

    private static class ScheduledTask<T extends Runnable> {
        public final long runAt;
        public final long createdAt;
        public final T task;

        public ScheduledTask(long runAt, T task) {
            this.runAt = runAt;
            this.task = task;
            // createdAt is only a tiebreaker and cannot be compared with the wall-clock runAt.
            this.createdAt = System.nanoTime();
        }

        @Override
        public String toString() {
            return "ScheduledTask{" +
                    "time=" + runAt +
                    ", createdAt=" + createdAt +
                    ", task=" + task +
                    '}';
        }
    }

}
