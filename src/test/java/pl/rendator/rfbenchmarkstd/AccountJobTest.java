/*
 * Runs BridgeModule's account flow against the local Parse server that Stubs.up starts:
 * registration, which logs the user in, then log-out, a wrong and a right log-in, and a password
 * reset. Each step is checked through the promise's result, the emitted events and the SDK user
 * manager's status. ReactHost makes each call and idles the main looper until the promise settles.
 */
package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.Reason;

/** The account job through BridgeModule against the Parse stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class AccountJobTest {
    // The stand-in server writes its e-mails here instead of sending them.
    private static final Path MAILBOX = Paths.get("target/stubs/parse-server/mail.jsonl");

    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void registersLogsInResetsAndLogsOut() throws Exception {
        // System.nanoTime gives each run a new address, so registration never meets a user left by
        // an earlier run.
        String email = "user" + System.nanoTime() + "@example.test";
        ReactHost host = new ReactHost();
        host.call(host.module::initializeSdk);

        assertEquals("{\"isRegistered\":true}", str(host.call(p -> host.module.register(email, "secret-1", p))));
        // Registration also logs in, emitting LOGGED_IN with the address as both username and
        // email.
        ReactHost.await(() -> host.events.contains("LOGGED_IN {\"username\":\"" + email + "\",\"email\":\"" + email + "\"}"), 10_000);
        LiveData<Reason> status = SdkFactory.getInstance().getUserManager().status();
        // The empty observer keeps the status LiveData observed, so getValue follows the log-in
        // and log-out below.
        status.observeForever(reason -> { });
        assertEquals(Reason.OK, status.getValue());
        host.call(host.module::logOut);
        // Waits until the last event is LOGGED_OUT with a null payload.
        ReactHost.await(() -> host.events.get(host.events.size() - 1).equals("LOGGED_OUT null"), 10_000);
        // With no session, isLoggedIn gives UNKNOWN_USER and the status becomes LOGIN_FAILED.
        assertEquals("{\"isLoggedIn\":false,\"reason\":\"UNKNOWN_USER\"}", str(host.call(host.module::isLoggedIn)));
        assertEquals(Reason.LOGIN_FAILED, status.getValue());

        // A wrong password: Parse answers 101, which the SDK reports as a wrong username or password.
        assertEquals("{\"isLoggedIn\":false,\"reason\":\"WRONG_USERNAME_OR_PASSWORD\"}",
                str(host.call(p -> host.module.logIn(email, "wrong", p))));
        // The username is trimmed and lower-cased before it is sent.
        assertEquals("{\"isLoggedIn\":true}", str(host.call(p -> host.module.logIn(" " + email.toUpperCase() + " ", "secret-1", p))));
        assertEquals("{\"isLoggedIn\":true}", str(host.call(host.module::isLoggedIn)));

        // The promise resolves once the request is accepted; the e-mail itself is awaited in the
        // mailbox file below.
        assertEquals("{\"isPasswordReset\":true}", str(host.call(p -> host.module.resetPassword(email, p))));
        ReactHost.await(() -> mailbox().contains(email), 10_000);
        // Ends the session so the logged-in user is not left on this test's application.
        host.call(host.module::logOut);
    }

    /**
     * String.valueOf prints the promise value as its text form, and a null value as "null".
     */
    private static String str(Object value) {
        return String.valueOf(value);
    }

    /**
     * Gives an empty string until the server has written the file, so a polling await keeps
     * waiting instead of failing; a read error fails the test.
     */
    private static String mailbox() {
        try {
            return Files.exists(MAILBOX) ? Files.readString(MAILBOX) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
