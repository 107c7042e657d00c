/*
 * Sends one warning through LokiLogger, then reads the push endpoint back over HTTP until the line
 * appears and checks the stream's labels. The endpoint URL comes from the loki_push_url string
 * resource. Calling setTag before the log call supplies the user label.
 */
package app.log.loki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class LokiLoggerTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        Stubs.up();
    }

    @Test
    public void aLogLineReachesLokiLabelledWithLevelTagAndUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LokiLogger logger = new LokiLogger(new LokiClient(context));
        // A random UUID keeps the line unique, so a match cannot come from an earlier run's push.
        String line = "loop started " + UUID.randomUUID();

        logger.setTag("user-7");
        logger.warning("TestScheduler", line);

        JSONObject stream = awaitStreamWith(context.getString(R.string.loki_push_url), line);
        JSONObject labels = stream.getJSONObject("stream");
        assertEquals("warning", labels.getString("level"));
        assertEquals("TestScheduler", labels.getString("tag"));
        assertEquals("user-7", labels.getString("user"));
    }

    /**
     * The push is sent on OkHttp's threads, so the stand-in is asked until the line is there.
     */
    private static JSONObject awaitStreamWith(String url, String line) throws Exception {
        // Fifty rounds with 100 ms pauses give the push about five seconds to arrive.
        for (int i = 0; i < 50; i++) {
            JSONArray streams = new JSONObject(get(url)).getJSONArray("streams");
            for (int s = 0; s < streams.length(); s++) {
                JSONArray values = streams.getJSONObject(s).getJSONArray("values");
                for (int v = 0; v < values.length(); v++) {
                    // Each entry of values is a pair whose second element is the log line, as in
                    // Loki's push format.
                    if (values.getJSONArray(v).getString(1).equals(line)) {
                        return streams.getJSONObject(s);
                    }
                }
            }
            Thread.sleep(100);
        }
        // fail always throws, so the return below is never reached and only completes the method's
        // return paths.
        fail("Loki never received: " + line);
        return null;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // try-with-resources closes the stream before the finally block disconnects the
        // connection.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
