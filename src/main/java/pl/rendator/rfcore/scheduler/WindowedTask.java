/*
 * A pending task for an absolute target time with a minimum delay. Moving it to another scheduler
 * passes the same time and minimum delay to postAtTime there, unlike DelayedTask, which restarts
 * its delay.
 */
package pl.rendator.rfcore.scheduler;

class WindowedTask extends SwitchingScheduler.PendingTask {
    final SwitchingScheduler owner;
    final long time;
    final long minDelay;


    WindowedTask(SwitchingScheduler owner, Runnable runnable, long time, long minDelay) {
        owner.super(runnable);
        this.owner = owner;
        this.time = time;
        this.minDelay = minDelay;
    }

    @Override
    public void applyTo(Scheduler newScheduler) {
        newScheduler.postAtTime(time, minDelay, this);
    }
}
