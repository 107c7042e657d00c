/*
 * Runs posted Runnables at wall-clock times through a loop of broadcasts. scheduleAt queues the
 * task and, if no loop is active, broadcasts to LoopReceiver, which starts a thread that calls
 * tick on the registry's instance. That instance must therefore be the one tasks were posted to.
 * While tasks remain, each tick holds a partial wake lock, runs the due tasks, sleeps 500 ms and
 * broadcasts again; it ends the loop when the queue is empty. The ticking flag and the queue are
 * guarded by this object's monitor.
 */
package pl.rendator.rfcore.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import app.logging.Log2;
import app.registry.Components;

import java.util.Date;
import java.util.Iterator;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LoopingScheduler implements Scheduler {

	private static final String TAG = LoopingScheduler.class.getSimpleName();
	private static final String WAKE_LOCK_TAG = LoopingScheduler.class.getSimpleName();
	private final Context context;
	private final PowerManager powerManager;
	private final TaskQueue<Runnable> tasks;
	/**
	 * True from the scheduleAt call that starts a loop until a tick finds the queue empty; this
	 * stops scheduleAt from starting a second loop.
	 */
	private volatile boolean ticking;
	private PowerManager.WakeLock wakeLock;

	@Inject
	public LoopingScheduler(Context context) {
		this.context = context;
		this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		this.ticking = false;
		tasks = new TaskQueue<>();
	}

	@Override
	public void post(Runnable run) {
		scheduleAt(new Date().getTime(), run);
	}

	@Override
	public void postDelayed(long delay, Runnable run) {
		scheduleAt(new Date().getTime() + delay, run);
	}

	@Override
	public void postAtTime(long time, long minDelay, Runnable run) {
		long now = new Date().getTime();
		long diff = time - now;
		// The delay is at least minDelay: a time 3000 ms ahead with minDelay 5000 gives 5000. A
		// result under 1000 ms runs at the current time through post.
		long delay = diff < minDelay ? minDelay : diff;
		if (delay < 1000) {
			post(run);
		} else {
			scheduleAt(now + delay, run);
		}
	}

	@Override
	public synchronized void remove(Runnable r) {
		tasks.remove(r);
	}

	/**
	 * The emptiness check and the clearing of ticking share one lock with scheduleAt, so a task
	 * added right then either sees ticking still true or restarts the loop.
	 */
	private void tick() {
		Log2.debug(TAG, "Tick...");
		synchronized (this) {
			if (tasks.isEmpty()) {
				ticking = false;
				Log2.debug(TAG, "No tasks - stop ticking");
				return;
			}
		}
		acquireWakeLock();
		runTasks();
		// Paces the loop, so due tasks run with roughly half-second granularity plus broadcast
		// latency.
		SystemClock.sleep(500);
		// The next broadcast goes out before the wake lock is released, so the device stays awake
		// until the next tick has been requested.
		sendLoopBroadcast();
		releaseWakeLock();
	}

	private synchronized void releaseWakeLock() {
		if (wakeLock == null) {
			return;
		}
		if (!wakeLock.isHeld()) {
			Log2.info(TAG, "Trying to release not held wakelock");
			return;
		}
		try {
			wakeLock.release();
		} catch (Exception ex) {
			Log2.verbose(TAG, "Error releasing wakelock", ex);
			// Dropping the lock object makes the next acquireWakeLock create a fresh one.
			wakeLock = null;
		}
	}

	private synchronized void acquireWakeLock() {
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
		}
		if (wakeLock.isHeld()) {
			Log2.info(TAG, "Trying to acuire already acquired wakelock");
			return;
		}
		try {
			// The timeout lets the lock lapse even if release is never reached.
			wakeLock.acquire(60 * 60 * 1000); // one hour
		} catch (Exception ex) {
			Log2.verbose(TAG, "Error acquiring wakelock", ex);
		}
	}

	public synchronized void scheduleAt(long time, Runnable run) {
		tasks.schedule(time, run);
		if (!ticking) {
			ticking = true;
			sendLoopBroadcast();
		}
	}

	private void sendLoopBroadcast() {
		Intent intent = new Intent(context, LoopReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(intent);
	}

	/**
	 * Tasks run on the tick thread while this object's lock is held; a task that posts again
	 * re-enters the lock, which is reentrant.
	 */
	private synchronized void runTasks() {
		for (Iterator<Runnable> it = tasks.pollDue(); it.hasNext(); ) {
			Runnable runnable = it.next();
			if (runnable != null) {
				runnable.run();
				Log2.debug(TAG, "Running: " + runnable);
			}
		}
	}

	public static class LoopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new thread keeps the half-second sleep and the task bodies off the thread that
			// delivers onReceive.
			new Thread(() -> Components.component.loopingScheduler().tick()).start();
		}
	}
}
