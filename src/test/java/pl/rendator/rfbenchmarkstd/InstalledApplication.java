package pl.rendator.rfbenchmarkstd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.registry.ParseHelper;

/**
 * The app as Android runs it after an install: the normal permissions its manifest asks for are
 * granted before it starts. Robolectric grants none by itself. Each test's application is a new
 * process too: its uploads are not held back by a speed test that an earlier test left running.
 */
public class InstalledApplication extends MainApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.FOREGROUND_SERVICE);
        ParseHelper.setPaused(false);
        super.onCreate();
    }
}
