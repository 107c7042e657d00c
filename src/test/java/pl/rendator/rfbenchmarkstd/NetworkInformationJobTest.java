/*
 * Checks BridgeModule's network information broadcast on the phone ShadowedNetwork sets up. Before
 * initialization there is no operator code. Once started, the broadcast emits the shadowed
 * operator, technology, signal, Wi-Fi network and cell identity, and the operator code becomes
 * available. After cancelling, a further network change emits no such event.
 */
package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class NetworkInformationJobTest {
    /**
     * Each event is this prefix followed by the JSON payload.
     */
    private static final String EVENT = "NETWORK_INFORMATION_UPDATED ";

    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void broadcastsTheShadowedNetworkUntilCancelled() throws Exception {
        ReactHost host = new ReactHost();
        // Before initializeSdk there is no measurement to take a code from.
        assertNull(host.call(host.module::getOperatorCode));
        // set grants the phone-state and location permissions that MINIMAL needs.
        ShadowedNetwork.set();
        assertEquals(true, host.call(p -> host.module.hasPermission("MINIMAL", p)));
        // The service is made bindable before initializeSdk, so the SDK's bind reaches it.
        ShadowedNetwork.createService();
        host.call(host.module::initializeSdk);

        host.module.startNetworkInformationBroadcast();
        // Any registered cell will do; once one is in, the phone is set again so a report with the
        // cells follows.
        ShadowedNetwork.reportWhenCellsAreIn(cell -> true, ShadowedNetwork::set);
        // TAC 4321 in an event shows the registered LTE cell has reached the broadcast.
        ReactHost.await(() -> host.events.stream().anyMatch(e -> e.startsWith(EVENT) && e.contains("4321")), 20_000);
        // reduce keeps the latest such event.
        String last = host.events.stream().filter(e -> e.startsWith(EVENT)).reduce((a, b) -> b).get();
        JSONObject info = new JSONObject(last.substring(EVENT.length()));
        assertEquals("Plus", info.getString("operator"));
        assertEquals("LTE", info.getString("currentTechnology"));
        // The signal is the LTE cell's RSRP of -95.
        assertEquals("-95 dBm", info.getString("signal"));
        assertEquals("WIFI", info.getString("connectionType"));
        // The SSID set as Home comes back in quotes.
        assertEquals("\"Home\"", info.getString("wifiSSID"));
        assertEquals(4321, info.getJSONObject("networkParameters").getInt("lac"));
        // 0x123456 is the LTE cell's CI, 1193046.
        assertEquals(0x123456, info.getJSONObject("networkParameters").getLong("cid"));
        assertEquals("26001", host.call(host.module::getOperatorCode));

        host.module.cancelNetworkInformationBroadcast();
        // Idling runs the cancellation before events are cleared.
        ReactHost.idle();
        host.events.clear();
        // Setting the phone again sends a connectivity broadcast, which would bring an event if
        // the broadcast were still running.
        ShadowedNetwork.set();
        ReactHost.idle();
        assertTrue(host.events.stream().noneMatch(e -> e.startsWith(EVENT)));
    }
}
