/*
 * Checks BridgeModule's permission flow through MainActivity. onRequestPermissionsResult before
 * any module exists throws. With only location granted, OBLIGATORY is reported missing.
 * checkPermission for RECOMMENDED then asks Android for what is missing, and a task posted to the
 * main looper plays the dialog: it grants what was asked and passes the answer back through the
 * activity. Afterwards both the promise and the PERMISSION_OBLIGATORY signal report true.
 */
package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.registry.Components;

/**
 * The permission request through BridgeModule, Android's dialog played by the test through
 * Robolectric's shadows, and the answer coming back through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class PermissionJobTest {
    @Test
    public void checkPermissionAsksForWhatIsMissingAndReportsWhatTheUserGrants() {
        Application app = RuntimeEnvironment.getApplication();
        // This activity is built before any ReactHost, so no BridgeModule exists yet to take the
        // result.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertThrows(BridgeModuleNotInitializedException.class,
                () -> early.onRequestPermissionsResult(1, new String[0], new int[0]));

        // With location already granted, phone state is the only permission left to ask for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ReactHost host = new ReactHost();
        LiveData<Boolean> obligatory = Components.component.getSignals().PERMISSION_OBLIGATORY.getValue();
        // The empty observer keeps the signal's LiveData observed, so getValue follows the grant.
        obligatory.observeForever(granted -> { });
        assertEquals(false, host.call(p -> host.module.hasPermission("OBLIGATORY", p)));
        assertEquals(false, obligatory.getValue());
        // An unknown request code gives false.
        assertEquals(false, host.module.checkPermission(12345)); // not a code of ours

        List<String> asked = new ArrayList<>();
        Object result = host.call(p -> {
            host.module.checkPermission("RECOMMENDED", p);
            // Android's dialog, once shown: the user allows what it asks for.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Robolectric's shadow records the activity's last permission request, with its
                // code and permissions.
                ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
                asked.addAll(Arrays.asList(request.requestedPermissions));
                // The grant is recorded on the application as well, so later checks see it.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] grants = new int[request.requestedPermissions.length];
                Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
                // The answer goes back through the activity as Android delivers it, which settles
                // the promise.
                host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
            });
        });
        assertEquals(true, result);
        // Only READ_PHONE_STATE was asked, since location was granted before.
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), asked);
        assertEquals(true, host.call(p -> host.module.hasPermission("OBLIGATORY", p)));
        assertEquals(true, obligatory.getValue());
    }
}
