package usage;

import android.content.Context;

/**
 * Collects application usage through the application context that the session hands it.
 */
public class UsageCollector implements UsageSource {
    private final Context context;

    public UsageCollector(Context context) {
        // The application context, so the collector never holds on to an activity.
        this.context = context.getApplicationContext();
    }
}
