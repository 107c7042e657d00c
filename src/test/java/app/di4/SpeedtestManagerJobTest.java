package app.di4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v2.ISpeedtestManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class SpeedtestManagerJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    ISpeedtestManager manager;
    final List<ISpeedtestManager.TestStatus> statuses = new ArrayList<>();

    @Before
    public void device() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.23);
        fix.setLongitude(21.01);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        GsmService service = Robolectric.buildService(GsmService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GsmService.class), service.onBind(null));
        SdkFactory.getInstance().getMeasurementManagerV2().start();
        manager = SdkFactory.getInstance().getSpeedtestManagerV2();
        manager.shouldRun().observeForever(r -> { });
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        manager.getCurrent().observeForever(s -> { statuses.add(s); System.out.println("STATUS " + s); });
        ReactHost.idle();
    }

    @Test
    public void fullTest() {
        System.out.println("shouldRun " + manager.shouldRun().getValue() + " canRun " + manager.canRun().getValue());
        ISpeedtestManager.ITest test = manager.run();
        assertNotNull(test);
        ReactHost.await(() -> !statuses.isEmpty() && statuses.get(statuses.size() - 1).testEvent == ISpeedtestManager.TestEvent.ALL_TESTS_DONE, 120_000);
        System.out.println("RESULT " + manager.getResult().getValue());
    }
}
