/*
 * Sends app events to Firebase Analytics. logService tags the given name with the item category
 * "service" and logs it under the custom event name "rfb_custom".
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.provider.EventLogger;

import javax.inject.Inject;

public class FirebaseEventLogger implements EventLogger {

    private final FirebaseAnalytics analytics;

    @Inject
    public FirebaseEventLogger(Context context) {
        // getInstance returns the app-wide FirebaseAnalytics object for this context.
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logService(String name) {
        logItemEvent("service", name);
    }

    private void logItemEvent(String category, String name) {
        logCustomEvent("rfb_custom", category, name);
    }

    /**
     * For example, logService("sync") logs event "rfb_custom" with ITEM_CATEGORY "service" and
     * ITEM_NAME "sync".
     */
    private void logCustomEvent(String event, String category, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        analytics.logEvent(event, bundle);
    }
}
