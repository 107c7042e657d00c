/*
 * Follows one freshly registered user through the bridge's subscription calls. With no billing
 * store, both the price fetch and the billing flow reject. Uploading a payment token stores a
 * PaymentToken row that points at the user but leaves them unpaid. Only a licence created directly
 * in the server data with a future expiry makes isPaidUser true. ParseServerData is used to query
 * and create rows in the server's classes directly.
 */
package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.parse.ParseUser;

import java.util.Arrays;
import java.util.function.Consumer;

import com.facebook.react.bridge.Promise;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bolts.Task;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.IUserManager.FeatureLicense;

/**
 * The subscription job through BridgeModule: no store runs here, so nothing can be bought, the
 * payment token upload grants nothing, and only a licence on the server makes the user paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class SubscriptionJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void staysUnpaidUntilTheServerHoldsALicence() throws Exception {
        ReactHost host = new ReactHost();
        host.call(host.module::initializeSdk);
        // System.nanoTime in the address gives every run a new account, so licences left on the
        // server by earlier runs belong to other users.
        String email = "payer" + System.nanoTime() + "@example.test";
        host.call(p -> host.module.register(email, "secret-1", p));

        // Rejection messages are matched whole, including their trailing null.
        assertEquals("Price fetch failed: null", rejection(host, host.module::fetchSubscriptionPrice));
        assertEquals("Product details not available: null", rejection(host, host.module::launchBillingFlow));
        assertEquals(false, host.call(host.module::isPaidUser));

        Task<Void> upload = SdkFactory.getInstance().getPaymentManager().uploadSubscriptionPaymentToken("token-" + email);
        upload.waitForCompletion();
        // waitForCompletion only blocks; being completed and not faulted is what shows the upload
        // went through.
        assertTrue(upload.isCompleted() && !upload.isFaulted());
        JSONArray tokens = ParseServerData.find("PaymentToken", new JSONObject().put("paymentToken", "token-" + email));
        // The stored token's user pointer must be the logged-in user, the one registered above.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), tokens.getJSONObject(0).getJSONObject("user").getString("objectId"));
        assertEquals(false, host.call(host.module::isPaidUser));

        // Licences are made on the server side; an expired one counts for nothing.
        JSONObject user = ParseServerData.pointer("_User", ParseUser.getCurrentUser().getObjectId());
        // This licence expired one minute ago, so it must not count and isPaidUser stays false.
        ParseServerData.create("License", new JSONObject().put("user", user)
                .put("features", new JSONArray(Arrays.asList("ad_free"))).put("expiresAt", ParseServerData.date(System.currentTimeMillis() - 60_000)));
        assertEquals(false, host.call(host.module::isPaidUser));
        // This expiry is an hour ahead, and the list includes a feature name the client has no
        // constant for.
        ParseServerData.create("License", new JSONObject().put("user", user)
                .put("features", new JSONArray(Arrays.asList("ad_free", "indoor", "unknown"))).put("expiresAt", ParseServerData.date(System.currentTimeMillis() + 3_600_000)));
        assertEquals(true, host.call(host.module::isPaidUser));
        Task<java.util.List<FeatureLicense>> licences = SdkFactory.getInstance().getUserManager().getActiveFeatureLicenses();
        licences.waitForCompletion();
        // Only AD_FREE and INDOOR come back, in the order they were written: the expired licence
        // adds nothing and "unknown" maps to no constant.
        assertEquals(Arrays.asList(FeatureLicense.AD_FREE, FeatureLicense.INDOOR), licences.getResult());
        host.call(host.module::logOut);
    }

    /**
     * Runs a bridge method that is expected to reject. host.call surfaces a rejection as an
     * AssertionError, whose message is returned. A resolved promise is turned into an
     * AssertionError of its own.
     */
    private static String rejection(ReactHost host, Consumer<Promise> method) {
        try {
            host.call(method);
        } catch (AssertionError e) {
            return e.getMessage();
        }
        throw new AssertionError("resolved");
    }
}
