/*
 * A pending task that keeps its relative delay, so SwitchingScheduler can re-post it through
 * applyTo on whichever scheduler becomes current.
 */
package pl.rendator.rfcore.scheduler;

class DelayedTask extends SwitchingScheduler.PendingTask {
    final SwitchingScheduler owner;
    final long delay;


    DelayedTask(SwitchingScheduler owner, Runnable runnable, long delay) {
        owner.super(runnable);
        this.owner = owner;
        this.delay = delay;
    }

    @Override
    public void applyTo(Scheduler newScheduler) {
        // The full original delay is passed again, so after a switch the wait restarts from zero
        // rather than continuing.
        newScheduler.postDelayed(delay, this);
    }
}
