package app.di3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import app.registry.Components;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.rfcore.signal.SignalSnapshot;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class MeasurementStorageJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    private ShadowTelephonyManager telephony;

    /** Starts the measuring service on a phone registered to 260-01 and reports n signal changes. */
    private void measure(int n) {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setNetworkOperator("26001");
        telephony.setNetworkOperatorName("Plus");
        telephony.setNetworkCountryIso("pl");
        Robolectric.buildService(GsmService.class).create();
        ReactHost.idle();
        for (int i = 0; i < n; i++) {
            telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
                    .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                            CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90 - i).setRssi(-60).build()))
                    .build());
            ReactHost.idle();
        }
    }

    @Test
    public void storesEachSnapshotOfTheShadowedPhone() {
        measure(2);
        DatabaseManager database = Components.component.getDatabase();
        assertEquals(2, database.countMeasurements());
        SignalSnapshot latest = database.getLatestSignal();
        System.out.println("LATEST " + latest.getNetwork().getNetworkOperator().getRaw() + " " + latest.getNetwork().getNetworkCountry().getRaw()
                + " " + latest.getSignal().getGsmStrength().getRaw() + " " + latest.getSignal().getLteRsrp().getRaw());
        assertEquals("26001", latest.getNetwork().getNetworkOperator().getRaw());
        assertEquals("pl", latest.getNetwork().getNetworkCountry().getRaw());
    }
}
