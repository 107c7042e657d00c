/*
 * A pending task with no timing data; moving it to another scheduler posts it to run as soon as
 * that scheduler allows.
 */
package pl.rendator.rfcore.scheduler;

class ImmediateTask extends SwitchingScheduler.PendingTask {
    final SwitchingScheduler owner;

    ImmediateTask(SwitchingScheduler owner, Runnable runnable) {
        owner.super(runnable);
        this.owner = owner;
    }


    @Override
    public void applyTo(Scheduler newScheduler) {
        newScheduler.post(this);
    }
}
