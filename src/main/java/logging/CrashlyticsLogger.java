/*
 * Logger that copies each message into the Crashlytics custom log, then passes the call on to the
 * ForwardingLogger parent, which is built around the injected AndroidLogger. Calls that carry a
 * Throwable also send it to Crashlytics as a non-fatal report. setTag makes the tag the
 * Crashlytics user id. The class is singleton-scoped, so one instance serves a component.
 */
package logging;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.logging.ForwardingLogger;
import app.logging.di.AndroidLogger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CrashlyticsLogger extends ForwardingLogger {
    private final FirebaseCrashlytics crashlytics;

    @Inject
    public CrashlyticsLogger(final Context context, final AndroidLogger devLogger) {
        super(devLogger);
        // The default FirebaseCrashlytics instance is fetched once and shared by every call.
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public void debug(String tag, String message) {
        // Lines take the form letter/tag: message; for example, tag DB with message open gives
        // W/DB: open. Crashlytics is written before the parent call, so the line is kept even if
        // forwarding throws.
        crashlytics.log("W/" + tag + ": " + message);
        super.debug(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        crashlytics.log("E/" + tag + ": " + message);
        super.error(tag, message);
    }

    @Override
    public void warning(String tag, String message, Throwable exception) {
        crashlytics.log("E/" + tag + ": " + message);
        // The log line above is written first, so it is already in the log attached to this
        // report.
        crashlytics.recordException(exception);

        super.warning(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        crashlytics.log("D/" + tag + ": " + message);
        crashlytics.recordException(exception);

        super.debug(tag, message, exception);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        crashlytics.log("W/" + tag + ": " + message);
        crashlytics.recordException(exception);

        super.error(tag, message, exception);
    }

    @Override
    public void warning(String tag, String message) {
        crashlytics.log("D/" + tag + ": " + message);
        super.warning(tag, message);
    }

    @Override
    public void setTag(String tag) {
        // The tag also becomes the Crashlytics user id, and later reports carry it until setTag is
        // called again.
        crashlytics.setUserId(tag);
        super.setTag(tag);
    }
}
