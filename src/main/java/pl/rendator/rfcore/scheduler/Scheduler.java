/*
 * Contract for posting, timing and cancelling Runnables, implemented by the Handler-backed and
 * mode-switching schedulers.
 */
package pl.rendator.rfcore.scheduler;

public interface Scheduler {

    void post(Runnable runnable);

    void remove(Runnable runnable);

    void postAtTime(long time, long minDelay, Runnable runnable);

    void postDelayed(long delay, Runnable runnable);

}
