// Stand-in for com.judemanutd.autostarter (not served), with the members AutoStartPermission calls.
// The auto-start screen is an OEM settings activity that exists only on some vendors' phones; this
// machine has none, so auto-start counts as not available and no screen opens.
package com.judemanutd.autostarter;

import android.content.Context;

public final class AutoStartPermissionHelper {
    /**
     * Reached from Java as AutoStartPermissionHelper.Companion.getInstance(), as the Kotlin library
     * is.
     */
    public static final Companion Companion = new Companion();

    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    private AutoStartPermissionHelper() {
    }

    /**
     * True when the device has an auto-start screen to open; none here.
     */
    public boolean isAutoStartPermissionAvailable(Context context, boolean onlyIfSupported) {
        return false;
    }

    /**
     * Opens the auto-start screen when there is one and tells whether it did; there is none here.
     */
    public boolean getAutoStartPermission(Context context, boolean open, boolean newTask) {
        return false;
    }

    public static final class Companion {
        private Companion() {
        }

        public AutoStartPermissionHelper getInstance() {
            return INSTANCE;
        }
    }
}
