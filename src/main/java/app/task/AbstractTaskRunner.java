/*
 * Runs one task at a time on background threads and reports its lifecycle to a listener. start
 * switches the runner from idle to running under a lock, sends STARTED, and launches a runner
 * thread. That thread starts a worker that calls runTask, optionally behind a timeout monitor,
 * sends PROGRESS about once a second while it waits, and then calls finish. finish sends FINISHED,
 * clears the task and listener, returns to idle, and then sends DONE. Both the runner and
 * awaitFinish may call finish, but only the first call in a run has any effect.
 */
package app.task;

import android.os.Process;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.logging.Log2;

public abstract class AbstractTaskRunner<T> implements Task<T> {

    public static final String TAG = "a";

    /**
     * Guards the idle-to-running switch in start and the running-to-idle switch in finish.
     */
    private final Lock lock = new ReentrantLock();
    private final int threadPriority;
    private final int runPriority;

    private volatile boolean running = false;
    private T current;
    private Task.Listener listener;

    /**
     * Thread that executes runTask. The timeout monitor sets it to null after interrupting a
     * worker that ran past its limit.
     */
    private Thread worker;

    private volatile Thread runner;


    public AbstractTaskRunner(boolean veryImportant) {

        // Very important tasks run with the highest thread priorities.
        this.threadPriority = (veryImportant)
                ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY;
        this.runPriority = (veryImportant)
                ? Process.THREAD_PRIORITY_URGENT_AUDIO : Process.THREAD_PRIORITY_DEFAULT;
    }


    /**
     * Starts the thread that runs the task, reports its progress while it is running
     * and finishes it afterwards.
     */
    private Thread startRunner() {

        // The time limit is read from getTimeLimitMs before any thread starts. A positive limit wraps
        // the worker in a timeout monitor.
        return startThread(Thread.MIN_PRIORITY, () -> {

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            int timeOut = getTimeLimitMs(current);
            // With a positive limit such as 30000, the monitor starts the worker and is the thread
            // waited on here. With 0 or less, the worker itself is waited on.
            Thread starter = (timeOut > 0) ? startTimeoutMonitor(timeOut) : startWorker();

            while (true) {
                try {
                    // Each one-second wait that finds the thread still alive, or that is
                    // interrupted, sends one PROGRESS event.
                    starter.join(1000);
                    if (!starter.isAlive()) {
                        break;
                    }
                } catch (InterruptedException e) {
                    Log2.verbose(TAG, Log2.exceptionMessage(e));
                }
                reportProgress(current);
            }

            // current is read again here. If awaitFinish has already finished the task, current is
            // null and finish returns without notifying anyone.
            finish(current);
        });
    }

    /**
     * Starts the thread running the task.
     */
    private Thread startWorker() {

        return worker = startThread(
                threadPriority,
                () -> {
                    Process.setThreadPriority(runPriority);
                    runTask(current);
                });
    }

    /**
     * Starts the thread monitoring the execution time.
     *
     * @param timeOut timeout criteria in milliseconds
     */
    private Thread startTimeoutMonitor(int timeOut) {
        return startThread(
                Thread.MIN_PRIORITY, () -> {

                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    try {
                        Date start = new Date();
                        startWorker();

                        worker.join(timeOut);

                        while (true) {
                            try {
                                // The elapsed time is re-checked on each pass, so the loop ends
                                // once the worker stops or once more than timeOut ms have passed
                                // since start.
                                while (worker.isAlive() && new Date().getTime() - start.getTime() <= timeOut) {
                                    worker.join(5000);
                                }
                            } catch (InterruptedException e) {

                                Log2.verbose(TAG, "Ignore InterruptedException while waiting for the start thread to complete");
                                continue;
                            }

                            if (worker.isAlive()) {

                                Log2.verbose(TAG, "Task is still running after " + timeOut / 1000 + " seconds.");
                                // The interrupt only asks runTask to stop. The runner ends as soon
                                // as this monitor returns, so the task can be finished while an
                                // interrupted worker is still alive.
                                worker.interrupt();
                                worker = null;
                            }

                            return;
                        }

                    } catch (Throwable t) {
                        Log2.verbose(TAG, "error in executing the task. ", t);
                    }
                });
    }

    /**
     * Creates a thread assigning a set of properties and starting it.
     */
    private Thread startThread(int priority, Runnable action) {
        final Thread thread = new Thread(action);
        // setPriority caps its value at the thread group's maximum, so the group limit is raised
        // first to let MAX_PRIORITY take effect.
        thread.getThreadGroup().setMaxPriority(Thread.MAX_PRIORITY);
        thread.setPriority(priority);
        thread.start();

        return thread;
    }

    @Override
    public final boolean isIdle() {
        return !running;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public T getCurrent() {
        return current;
    }

    /**
     * Does nothing here. Subclasses override it to make runTask end, and awaitFinish calls it
     * before waiting.
     */
    @Override
    public void stop() {
    }

    @Override
    public void awaitFinish() {

        if (!running) {

            return;
        }

        stop();

        // The runner thread creates the worker and finishes the task itself, so other threads
        // wait for it to end.
        Thread runner = this.runner;
        // If the caller is the runner thread, joining itself would never end, so that case falls
        // through to waiting on the worker and finishing directly.
        if (runner != null && runner != Thread.currentThread()) {
            while (runner.isAlive()) {
                try {
                    runner.join(100);
                } catch (InterruptedException e) {
                    Log2.verbose(TAG, "Ignore InterruptedException while waiting for the runner thread to finish");
                }
            }
            return;
        }

        // Also reached while runner is still unset just after start. Waits in 100 ms steps until
        // the worker ends or is cleared.
        while (true) {

            Thread worker = this.worker;

            if (worker == null) {
                break;
            }

            try {

                if (!worker.isAlive()) {
                    break;
                }

                worker.join(100);

            } catch (InterruptedException e) {

                Log2.verbose(TAG, "Ignore InterruptedException while waiting for the start thread to finish");
            }
        }

        finish(current);
    }


    protected boolean canStart(T task) {

        return true;
    }

    @Override
    public <W extends T> boolean start(W task, Task.Listener<W> callback) {

        // Returns false at once, without blocking, when another start or a finish holds the lock.
        if (!lock.tryLock()) {

            return false;
        }

        try {
            if (!isIdle()) {

                return false;
            }

            if (!canStart(task)) {

                return false;
            }

            // This is set while the lock is still held, so a second start sees the runner as busy
            // even before current and listener are assigned.
            this.running = true;

        } finally {

            lock.unlock();
        }

        this.current = task;
        this.listener = callback;

        announceStart(task);
        this.runner = startRunner();

        return true;
    }

    private void reportProgress(T currentTest) {

        notifyProgress(currentTest);
    }

    /**
     * Perform actual run of the test.
     */
    protected abstract void runTask(T test);

    /**
     * Returns the time limit of the test in milliseconds; zero or less means no limit.
     */
    protected abstract int getTimeLimitMs(T test);

    /**
     * Informs the listener that the task finished.
     * The current task and the listener become {@code null}.
     *
     * @param task finished task
     */
    protected void finish(T task) {

        Task.Listener l;
        lock.lock();
        try {
            if (!running) {
                return;
            }

            // FINISHED is sent while the lock is held and running is still true, so any start
            // attempted from that callback returns false.
            notifyFinished(task);
            l = this.listener;
            this.listener = null;
            this.current = null;
            this.running = false;
        } finally {
            lock.unlock();
        }

        // DONE is sent after the lock is released and the runner is idle, so its listener can
        // start the next task.
        if (l != null) {

            l.onEvent(Event.DONE, task);
        }
    }

    private void announceStart(T task) {

        notifyStarted(task);
    }

    protected void notifyStarted(T task) {
        // The listener is copied to a local so that a concurrent finish clearing the field cannot
        // null it between the check and the call.
        Task.Listener l = this.listener;
        if (l != null) {
            l.onEvent(Event.STARTED, task);
        }
    }

    protected void notifyProgress(T task) {
        Task.Listener l = this.listener;
        if (l != null) {
            l.onEvent(Event.PROGRESS, task);
        }
    }

    protected void notifyFinished(T task) {
        Task.Listener l = this.listener;
        if (l != null) {
            l.onEvent(Event.FINISHED, task);
        }
    }

}
