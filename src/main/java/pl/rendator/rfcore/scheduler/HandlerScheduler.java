/*
 * Carries out scheduler requests on an Android Handler, turning wall-clock targets into delays on
 * the Handler's uptime-based clock.
 */
package pl.rendator.rfcore.scheduler;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Date;

public class HandlerScheduler implements Scheduler {

    private final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void postAtTime(long time, long window, Runnable runnable) {
        Date now = new Date();
        // The delay is measured against wall-clock time, while the Handler works in uptime, so it
        // is added to SystemClock.uptimeMillis() below.
        long delay = time - now.getTime();

        // The window is a floor on the delay: a target 200 ms away with a window of 5000 gives a
        // delay of 5000.
        if (delay < window) {
            delay = window;
        }


        // Delays under one second are posted at once. This includes past targets whose window is
        // below one second.
        if (delay < 1_000L) {
            post(runnable);
        } else {
            handler.postAtTime(runnable, SystemClock.uptimeMillis() + delay);
        }
    }

    @Override
    public void postDelayed(long delay, Runnable runnable) {
        handler.postDelayed(runnable, delay);
    }

}
