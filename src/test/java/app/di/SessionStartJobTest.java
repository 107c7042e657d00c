/*
 * Checks what the SDK's session start leaves behind. It waits for the remote config to reach the
 * config manager. It then polls the server until this installation's row links a device row, and
 * compares both rows with this device and SDK.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.registry.Components;
import app.registry.ParseHelper;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ParseServerData;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;

/** The session start that SdkFactory.init runs (ParseConfigManager.init), checked on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class SessionStartJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void fetchesConfigAndSavesInstallationAndDevice() throws Exception {
        ParseConfigManager configManager = Components.component.getConfigManager();
        // The stand-in's remote config points the warm-up download at this machine.
        ReactHost.await(() -> configManager.getWarmUpUrl().equals("http://127.0.0.1:8888/testfile/100kb.bin"), 20_000);
        // Initialized is checked only after the remote value has arrived, so it reflects a
        // finished config fetch.
        assertTrue(configManager.getState().isInitialized());

        String installationId = ParseHelper.getCurrentInstallation().getInstallationId();
        JSONObject where = new JSONObject().put("installationId", installationId);
        JSONArray[] found = new JSONArray[1];
        ReactHost.await(() -> {
            try {
                found[0] = ParseServerData.find("_Installation", where);
                // Exactly one row must exist for this installation id, and it must already carry
                // its device pointer.
                return found[0].length() == 1 && found[0].getJSONObject(0).has("device");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20_000);
        JSONObject installation = found[0].getJSONObject(0);
        // The SDK version name that the installation row is saved with.
        assertEquals("2.16.4-full", installation.getString("rfSdkVersion"));
        assertEquals("android", installation.getString("deviceType"));
        // Follows the pointer by objectId; the Device row must point back to the same installation
        // id and hold this device's model.
        JSONObject device = ParseServerData.get("Device", installation.getJSONObject("device").getString("objectId"));
        assertEquals(installationId, device.getString("installationId"));
        assertEquals(Build.MODEL, device.getString("model"));

        // Start on boot holds only once the EULA is accepted.
        assertFalse(ParseConfigManager.isStartOnBoot());
        ParseConfigManager.markEulaAccepted();
        // The flag is read again after acceptance, with no new session start in between.
        assertTrue(ParseConfigManager.isStartOnBoot());
    }
}
