/*
 * Logs one line through the static Log2.verbose and checks that it arrives in two places: the
 * Android log captured by ShadowLog under the same tag, and the Loki push URL taken from
 * resources.
 */
package app.logging;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.net.URL;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.sdk.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class Log2Test {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void aLineReachesTheAndroidLogAndLoki() {
        String line = "loop stopped " + UUID.randomUUID();
        Log2.verbose("TestScheduler", line);

        // The match requires the recorded entry's type to be Log.ERROR and its message to equal
        // the line.
        assertTrue(ShadowLog.getLogsForTag("TestScheduler").stream()
                .anyMatch(l -> l.type == Log.ERROR && line.equals(l.msg)));
        String loki = RuntimeEnvironment.getApplication().getString(R.string.loki_push_url);
        // Polls the endpoint for up to 5,000 ms; a failed request becomes an AssertionError rather
        // than a false result.
        ReactHost.await(() -> {
            try {
                return new String(new URL(loki).openStream().readAllBytes()).contains(line);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5_000);
    }
}
