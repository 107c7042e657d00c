package app.task;

public interface Task<T> {

    /**
     * Whether the task can be started.
     */
    boolean isIdle();

    /**
     * Starts the task.
     * @param task the task to start
     * @param callback the listener of the task events
     * @return {@code true} when able to start the task.
     */
    <W extends T> boolean start(W task, Listener<W> callback);

    /**
     * Waits until the task is finished.
     */
    void awaitFinish();

    /**
     * Whether the task is started but not complete.
     */
    boolean isRunning();

    /**
     * Returns the current task.
     */
    T getCurrent();

    /**
     * Stops the current task.
     */
    void stop();

    /**
     * With AbstractTaskRunner a run yields STARTED, then PROGRESS about once a second, then
     * FINISHED and DONE.
     */
    enum Event {

        /**
         * A task has been started.
         */
        STARTED,

        /**
         * A task is still running.
         */
        PROGRESS,
        /**
         * A task finished
         */
        FINISHED,
        /**
         * A task finished and the runner is idle again.
         */
        DONE,
        /**
         * A task was canceled.
         */
        CANCEL
    }

    /**
     * With AbstractTaskRunner, PROGRESS arrives on a background thread rather than on the thread
     * that called start.
     */
    interface Listener<T> {

        void onEvent(Event event, T task);
    }
}
