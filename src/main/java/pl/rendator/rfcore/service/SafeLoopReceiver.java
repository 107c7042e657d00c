package pl.rendator.rfcore.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.di.ParseConfigManager;

import app.registry.Components;
import app.registry.ParseHelper;

import app.logging.Log2;

import permission.PermissionType;

/**
 * Main loop ensures service work independently from user actions. It is responsible for starting {@link GsmService} if it gets destroyed.
 */
public class SafeLoopReceiver extends BroadcastReceiver {
    public static final String TAG = "SafeLoopReceiver";

    /**
     * Schedules {@link SafeLoopReceiver} event within next 15 seconds.
     * If {@link GsmService} is not running, it is started by {@link #onReceive} on that event.
     */
    public static void scheduleTick() {
        Log2.debug(TAG, "Tick... safe loop");

        Context context = Components.component.getContext();
        Intent intent = new Intent(context, SafeLoopReceiver.class);
        // Request code 15 and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent, so each
        // tick replaces the pending alarm instead of adding another one. FLAG_IMMUTABLE is
        // required when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 15, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Components.component.getAlarmScheduler().isGranted(PermissionType.ALARM)) {
            try {
                // An exact alarm that is allowed while idle fires about 15 s from now, even in
                // Doze. It can throw when exact alarms are not permitted, and the catch then falls
                // through to the inexact fallback.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15000L, pendingIntent);
                // scheduled with success
                return;
            } catch (Exception e) {
                // This only logs; control continues to the inexact alarm below.
                Log2.info(TAG, "Error setting exact alarm: " + e);
            }
        }

        // fallback method
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15000L, pendingIntent);
    }

    /**
     * Each tick either restarts the service or confirms it is running, then schedules the next
     * tick, which keeps the loop alive.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The passed receiver context is replaced with the one from Components, which is used for
        // everything below.
        context = Components.component.getContext();
        ParseHelper.initParse(context);

        // check whether service is running
        if (!isServiceRunning(context, GsmService.class)) {
            // if start on boot is disabled, return without rescheduling
            if (!ParseConfigManager.isStartOnBoot()) return;

            // start service
            Components.component.getGsmServiceManager().start();
        }
        // add safe loop execution
        scheduleTick();
    }

    /**
     * Checks whether service of the specified class is running.
     *
     * @param context        context to use
     * @param serviceToCheck class of the service
     * @return true if service is working, false in other case
     */
    private boolean isServiceRunning(Context context, Class<?> serviceToCheck) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list. On newer Android versions this returns only
        // the caller's own services, and that is enough for GsmService.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceToCheck.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
