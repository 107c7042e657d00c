/*
 * Parse-registered test whose run opens the configured URL and reads about 100000 bytes of the
 * response. It reports success when reading ends without an IOException, and WarmUpTestRunner runs
 * it before the real test. The result object it builds reports ready, shows no progress and
 * ignores cancel, so a run ends only when reading stops or a 5-second timeout fires.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import live.ValueStore;
import net.dalvetix.TestResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import logging.AppLog;
import pl.rendator.rfcore.parse.BaseParseReport;

@ParseClassName(WarmUp.PARSE_CLASS_NAME)
public class WarmUp extends BaseParseTest<TestResult> {

    public static final String PARSE_CLASS_NAME = "WarmUp";

    public static ValueStore<WarmUp> createFactory() {
        return BaseParseReport.createSimpleFactory(WarmUp.class);
    }

    /**
     * Set through setUrl and read when execute() runs, not when createTest() is called.
     */
    private String url;

    @Override
    public TestResult createTest() {
        return new TestResult() {

            private boolean success = false;

            private boolean finished = false;

            @Override
            public void cancel() {
            }

            @Override
            public void execute() {
                // The return value of warmUp is what getSuccess() later reports.
                success = warmUp(WarmUp.this.url, 100000L);
                finished = true;
            }

            @Override
            public boolean getSuccess() {
                return success;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public int getProgress() {
                return 0;
            }

            @Override
            public String getName2() {
                return null;
            }

            @Override
            public void done() {
            }

            // Downloads from the URL until more than maxBytes were read or the stream ends
            private boolean warmUp(String urlString, long maxBytes) {
                long total;
                HttpURLConnection con = null;
                InputStream is = null;
                try {
                    // This is a static setting: it turns off redirect following for every
                    // HttpURLConnection created afterwards, not only this one.
                    HttpURLConnection.setFollowRedirects(false);
                    con = (HttpURLConnection) new URL(urlString).openConnection();
                    // A stalled connect or read throws after 5000 ms, and the catch below turns
                    // that into false.
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    is = con.getInputStream();
                    byte[] buf = new byte[1024];

                    total = 0;

                    while (true) {
                        int n = is.read(buf);
                        if (n != -1) {
                            total += n;
                            // The loop stops once the total passes maxBytes; with 1024-byte reads
                            // and the 100000 limit, at most 101024 bytes are read.
                            if (total > maxBytes) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                } catch (IOException e) {
                    // Any IOException, including one from a malformed URL, makes the warm-up
                    // return false.
                    AppLog.debug(BaseParseTest.TAG, "Warm up failed", e);
                    return false;
                } finally {
                    // The stream and connection are closed on both paths, and a failed close is
                    // ignored because the outcome is already decided.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }

                AppLog.debug(BaseParseTest.TAG, "Warmed up: " + total + "bytes");
                return true;
            }
        };
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public BaseParseTest.TestType2 getType() {
        return BaseParseTest.TestType2.WARM_UP;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
