/*
 * Checks, in the order the screen uses them, what the bridge module answers once the SDK starts:
 * initializeSdk returning true, the version asserted afterwards, a EULA prompt that stops being
 * requested after acceptEula(true), a live id, and forceStop finishing the activity the host
 * holds.
 */
package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class StartTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void startsTheSdkAndAnswersTheBridge() {
        ReactHost host = new ReactHost();
        // Before initializeSdk the SDK-backed answers are empty.
        assertNull(host.call(host.module::getSdkVersion));
        assertEquals(true, host.call(host.module::initializeSdk));
        assertEquals("2.16.4-full", host.call(host.module::getSdkVersion));
        assertEquals(true, host.call(host.module::shouldShowEula));
        host.module.acceptEula(true);
        // The EULA answer depends on the acceptance call just before it, so these two asserts only
        // hold in this order.
        assertEquals(false, host.call(host.module::shouldShowEula));
        assertNotNull(host.call(host.module::getLiveId));

        host.module.forceStop();
        assertTrue(host.activity.isFinishing());
    }
}
