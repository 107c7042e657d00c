package usage;

import android.content.Context;
import android.content.SharedPreferences;

import app.di.ParseConfigManager;

/**
 * Schedules the usage reports of one session. loadState reads back when the last report was
 * made, so the schedule carries over a restart.
 */
public class UsageScheduler {
    private final ParseConfigManager.SessionState session;
    private long lastReportTime;

    public UsageScheduler(ParseConfigManager.SessionState session) {
        this.session = session;
        this.lastReportTime = 0;
    }

    public void loadState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("usage", Context.MODE_PRIVATE);
        // 0 when no report was ever made.
        lastReportTime = preferences.getLong("lastReportTime", 0);
    }
}
