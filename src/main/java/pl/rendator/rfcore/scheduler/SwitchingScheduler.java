/*
 * Forwards every post, postDelayed and postAtTime call to one of two underlying schedulers, and
 * moves queued work between them when the observed sleep mode changes. Each call wraps the
 * runnable in a PendingTask that records how to re-post itself. The task is kept in pendingTasks
 * and handed to the current scheduler. A mode change sets targetScheduler at once, then posts the
 * real switch onto the current scheduler. That switch removes each pending task from the old
 * scheduler, applies it to the new one, and publishes the mode. A task leaves the queue just
 * before it runs, so the queue holds only work not yet started.
 */
package pl.rendator.rfcore.scheduler;

import androidx.lifecycle.MutableLiveData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import javax.inject.Singleton;

import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import scheduler.mode.SchedulerModeSource;

@Singleton
public class SwitchingScheduler implements Scheduler {

    private static final String TAG = "a";

    private final Scheduler sleeplessScheduler;
    private final Scheduler defaultScheduler;

    private volatile Scheduler currentScheduler;
    private volatile Scheduler targetScheduler;

    private final Queue<PendingTask> pendingTasks;
    private MutableLiveData<SchedulerModeSource.SleepMode> mode;

    public SwitchingScheduler(
            Scheduler defaultScheduler,
            Scheduler sleeplessScheduler,
            SchedulerModeSource schedulerModeSource,
            MainThreadDispatcher bus,
            MutableLiveData<SchedulerModeSource.SleepMode> mode
    ) {
        this.defaultScheduler = defaultScheduler;
        this.sleeplessScheduler = sleeplessScheduler;
        this.currentScheduler = defaultScheduler;
        this.targetScheduler = defaultScheduler;
        this.pendingTasks = new LinkedList<>();
        this.mode = mode;
        // The mode starts as NORMAL to match the default scheduler chosen above; postValue
        // delivers it asynchronously.
        this.mode.postValue(SchedulerModeSource.SleepMode.NORMAL);


        bus.observeForever(schedulerModeSource.getSleepMode(), modeType -> {
            Log2.debug(TAG, "New scheduler type " + modeType);

            Scheduler newScheduler = schedulerFor(modeType);

            Log2.debug(TAG, "Current scheduler is " + currentScheduler + " switching to " + newScheduler);

            // Already on, or switching to, the wanted scheduler, so there is nothing to migrate and
            // the mode value stays as is.
            if (targetScheduler == newScheduler) {
                return;
            }
            targetScheduler = newScheduler;

            // The switch runs as a task on the old scheduler, so it is ordered after work already
            // queued there. targetScheduler is set first, so a repeat of the same mode during that
            // wait returns early.
            currentScheduler.post(() -> switchScheduler(modeType, newScheduler));
        });
    }

    /**
     * Synchronized with addPending, remove and discardPending, so the queue cannot change while
     * tasks are migrated. currentScheduler is swapped only after every task has been moved.
     */
    private synchronized void switchScheduler(SchedulerModeSource.SleepMode modeType, Scheduler newScheduler) {
        //Remove old tasks and add them to new scheduler
        for (PendingTask pendingTask : pendingTasks) {
            currentScheduler.remove(pendingTask);
            pendingTask.applyTo(newScheduler);
        }

        currentScheduler = newScheduler;
        Log2.debug(TAG, "Scheduler switched successfully");
        mode.postValue(modeType);
    }

    /**
     * SLEEPLESS maps to the sleepless scheduler; NORMAL and any other mode fall back to the
     * default.
     */
    private Scheduler schedulerFor(SchedulerModeSource.SleepMode modeType) {
        switch (modeType) {
            case SLEEPLESS:
                return sleeplessScheduler;
            case NORMAL:
            default:
                return defaultScheduler;
        }
    }

    /**
     * The task is queued before it is applied. A task that runs at once, even re-entrantly on this
     * thread, is then already in the queue when it calls discardPending.
     */
    private synchronized void addPending(PendingTask pendingTask) {
        pendingTasks.add(pendingTask);
        pendingTask.applyTo(currentScheduler);
    }

    @Override
    public void post(Runnable runnable) {
        addPending(new ImmediateTask(this, runnable));
    }

    @Override
    public void postAtTime(long time, long windowSize, Runnable runnable) {
        addPending(new WindowedTask(this, runnable, time, windowSize));
    }

    @Override
    public void postDelayed(long delay, Runnable runnable) {
        addPending(new DelayedTask(this, runnable, delay));
    }

    @Override
    public synchronized void remove(Runnable runnable) {
        for (Iterator<PendingTask> iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
            PendingTask pendingTask = iterator.next();
            // Matching is by identity of the wrapped runnable, and the loop continues, so every
            // pending wrapper for the same runnable is cancelled, not just the first.
            if (pendingTask.runnable != runnable) {
                continue;
            }

            // The underlying scheduler holds the wrapper, not the original runnable, so the
            // wrapper is what gets removed there.
            currentScheduler.remove(pendingTask);
            iterator.remove();
        }

    }

    private synchronized void discardPending(PendingTask pendingTask) {
        pendingTasks.remove(pendingTask);
    }

    /**
     * A non-static inner class, so each task reaches its owning SwitchingScheduler's queue;
     * subclasses bind it with owner.super(...).
     */
    abstract class PendingTask implements Runnable {

        public abstract void applyTo(Scheduler newScheduler);

        private final Runnable runnable;

        PendingTask(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // A null runnable returns before discardPending, so its wrapper stays in pendingTasks.
            if (runnable == null) {
                return;
            }

            // Leaving the queue before running means a scheduler switch during the run will not
            // re-post this task.
            discardPending(this);

            runnable.run();
        }
    }


}
