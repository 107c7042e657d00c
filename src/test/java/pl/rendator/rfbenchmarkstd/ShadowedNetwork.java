package pl.rendator.rfbenchmarkstd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;

import app.cell.model.CellStrategy;
import app.registry.Components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import pl.rendator.rfcore.service.GsmService;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v2.IPermissionManager.Permission;

/**
 * The phone a measurement test runs on, set through Robolectric's shadows: operator Plus (26001)
 * on LTE, registered to LTE cell CI 1193046 in TAC 4321 at -95 dBm, a GSM cell heard besides, and
 * a Wi-Fi connection to "Home". Also plays Android's part for GsmService, which Robolectric does
 * not create on startService.
 */
public final class ShadowedNetwork {
    private ShadowedNetwork() {
    }

    /**
     * Sets the phone, with any further cells heard, and grants the permissions the signals need;
     * call after the start.
     */
    public static void set(CellInfo... heard) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("26001");
        shadowOf(tm).setNetworkOperatorName("Plus");
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ServiceState serviceState = new ServiceState();
        serviceState.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(serviceState);
        CellSignalStrengthLte lteSignal = CellSignalStrengthLteBuilder.newBuilder()
                .setRsrp(-95).setRsrq(-10).setRssi(-65).setRssnr(100).setTimingAdvance(3).build();
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true).setTimeStampNanos(1_000_000L)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("260").setMnc("01")
                        .setCi(0x123456).setTac(4321).setPci(123).setEarfcn(1300).build())
                .setCellSignalStrength(lteSignal).build();
        CellInfo gsm = CellInfoGsmBuilder.newBuilder().setRegistered(false).setTimeStampNanos(1_000_000L)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("260").setMnc("01")
                        .setLac(1000).setCid(2000).setArfcn(50).setBsic(7).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-70).build()).build();
        List<CellInfo> cells = new ArrayList<>(Arrays.asList(lte, gsm));
        cells.addAll(Arrays.asList(heard));
        shadowOf(tm).setAllCellInfo(cells);
        shadowOf(tm).setCallbackCellInfos(cells);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(lteSignal)).build());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Android announces a connection change with this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ReactHost.idle();
    }

    /** Gives the phone a GPS fix in Warsaw, with which a speed test may start. */
    public static void locate() {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.23);
        fix.setLongitude(21.01);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
    }

    /**
     * Starts the measurement service as the SDK's user does, once the permission manager has
     * published the minimal permission that telephony listening waits for.
     */
    public static GsmService startMeasuring() {
        GsmService service = createService();
        assertTrue(SdkFactory.getInstance().getPermissionManagerV2().hasPermission(Permission.MINIMAL));
        SdkFactory.getInstance().getMeasurementManagerV2().start();
        ReactHost.idle();
        return service;
    }

    /**
     * Lets the phone's time pass until the registered cell in the store passes the test: the cells
     * come with the first poll, a second after listening starts, and are mapped off the main
     * thread. The phone then reports again, as it does every few seconds, so the service publishes
     * a measurement with them.
     */
    public static void reportWhenCellsAreIn(Predicate<CellStrategy> registered, Runnable report) {
        LiveData<CellStrategy> cell = Components.component.getSignals().REGISTERED_CELL.getValue();
        ReactHost.await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return cell.getValue() != null && registered.test(cell.getValue());
        }, 20_000);
        report.run();
        ReactHost.idle();
    }

    /** Creates GsmService as Android does and lets bindService reach it. */
    public static GsmService createService() {
        GsmService service = Robolectric.buildService(GsmService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GsmService.class), service.onBind(null));
        return service;
    }
}
