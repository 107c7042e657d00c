/*
 * Checks the NetworkType that the app's measurement reports, with telephony shadowed on
 * Robolectric. The first two tests read the result both from the measurement and from the
 * REGISTERED_CELL signal's JSON. The third test steps the shadow through every telephony network
 * type code and compares each reported type with NetworkType2.
 */
package pl.rendator.rfcore.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellInfo;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import app.cell.model.CellStrategy;
import app.registry.Components;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;

import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.ShadowedNetwork;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.NetworkType;

/**
 * LTE with NR attached (EN-DC) is reported as NR_NSA, from either sign of it: the NR state of the
 * data registration, or an NR cell without a cell id of its own paired with the LTE cell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class NetworkTypeSignalTest {
    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void nrConnectedOnLteIsNrNsaWithAnEnDcCell() throws Exception {
        // Called without cells, so only the registration below can signal NR.
        ShadowedNetwork.set();
        // A home LTE data registration on the packet-switched domain over the cellular (WWAN)
        // transport, offering data.
        NetworkRegistrationInfo data = new NetworkRegistrationInfo.Builder()
                .setDomain(NetworkRegistrationInfo.DOMAIN_PS)
                .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
                .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
                .setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE)
                .setAvailableServices(Collections.singletonList(NetworkRegistrationInfo.SERVICE_TYPE_DATA)).build();
        // Connected NR on an LTE registration is the EN-DC sign this test relies on.
        data.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED);
        ServiceState state = new ServiceState();
        state.addNetworkRegistrationInfo(data);
        // The same state object is reported again inside measure.
        setServiceState(state);
        ShadowedNetwork.startMeasuring();
        // The NR state comes with the registration, before the first poll of the cells.
        ReactHost.await(() -> Components.component.getSignals().NETWORK_TYPE.getValue().getValue() == NetworkType2.NR_NSA, 10_000);
        Measurement measurement = measure(() -> setServiceState(state));

        assertEquals(NetworkType.NR_NSA, measurement.networkType);
        // A 5G cell stands in for the NR leg; identity comes from the LTE cell it rides on.
        JSONObject registered = Components.component.getSignals().REGISTERED_CELL.getValue().getValue().toJson();
        assertEquals("5G", registered.getString("type"));
        assertEquals(0x123456, registered.getJSONObject("primary").getInt("ci"));
        // The measurement's cid is a Long, so the expected id is boxed to make assertEquals
        // compare two Long objects.
        assertEquals(Long.valueOf(0x123456), measurement.cid);
    }

    @Test
    public void nrCellWithoutIdPairsWithTheLteCellAsNrNsa() throws Exception {
        // An unregistered NR cell with PCI 401, NRARFCN 632628 and SS-RSRP -88, with no NCI set.
        CellInfo nr = CellInfoNrBuilder.newBuilder().setRegistered(false).setTimeStampNanos(1_000_000L)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setPci(401).setNrarfcn(632628).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-88).build()).build();
        ShadowedNetwork.set(nr);
        ShadowedNetwork.startMeasuring();
        // Reporting again sets the same cell list once more.
        Measurement measurement = measure(() -> ShadowedNetwork.set(nr));

        assertEquals(NetworkType.NR_NSA, measurement.networkType);
        JSONObject registered = Components.component.getSignals().REGISTERED_CELL.getValue().getValue().toJson();
        assertEquals(401, registered.getInt("pci"));
        assertTrue(registered.getBoolean("enDc"));
        // primary holds the paired LTE cell, whose tracking area code is 4321.
        assertEquals(4321, registered.getJSONObject("primary").getInt("tac"));
    }

    @Test
    public void reportsEachTelephonyTypeUnderItsName() {
        ShadowedNetwork.set();
        ShadowedNetwork.startMeasuring();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Inclusive range from NETWORK_TYPE_UNKNOWN (0) to NETWORK_TYPE_NR (20), so every code
        // between them is checked.
        for (int code = TelephonyManager.NETWORK_TYPE_UNKNOWN; code <= TelephonyManager.NETWORK_TYPE_NR; code++) {
            shadowOf(tm).setNetworkType(code);
            // Each code gets a fresh, empty ServiceState, so no registration or NR state carries
            // over from the previous code.
            setServiceState(new ServiceState());
            // Lets pending work run, so the last measurement reflects this code.
            ReactHost.idle();
            NetworkType2 type = NetworkType2.fromCode(code);
            NetworkType reported = Components.component.getMeasurementManager().getLastMeasurement().networkType;
            // The enum constant's name and the display name must match NetworkType2's name and
            // label.
            assertEquals(type.name(), reported.name());
            assertEquals(type.label, reported.name);
        }
    }

    /** Measures as the service does, the phone reporting again once the EN-DC cell is in. */
    private static Measurement measure(Runnable reportAgain) {
        // reportAgain runs when the cells include one that CellStrategy::isDualConnectivity
        // accepts; the last measurement is read after that.
        ShadowedNetwork.reportWhenCellsAreIn(CellStrategy::isDualConnectivity, reportAgain);
        return Components.component.getMeasurementManager().getLastMeasurement();
    }

    private static void setServiceState(ServiceState state) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setServiceState(state);
    }
}
