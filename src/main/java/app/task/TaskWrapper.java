/*
 * Implements Task by forwarding every call to a wrapped Task, so subclasses override only the
 * methods whose behaviour they change.
 */
package app.task;

public abstract class TaskWrapper<W extends Task<T>, T> implements Task<T> {

    private final W delegate;

    public TaskWrapper(W delegate) {
        this.delegate = delegate;
    }


    @Override
    public boolean isIdle() {
        return delegate.isIdle();
    }

    @Override
    public void awaitFinish() {
        delegate.awaitFinish();
    }

    @Override
    public boolean isRunning() {
        return delegate.isRunning();
    }

    protected W getDelegate() {
        return delegate;
    }

    @Override
    public T getCurrent() {
        return delegate.getCurrent();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    /**
     * This method's type parameter W is its own: it hides the class's W and here stands for a
     * subtype of T.
     */
    @Override
    public <W extends T> boolean start(W test, Listener<W> listener) {
        return delegate.start(test, listener);
    }
}
