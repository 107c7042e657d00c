/*
 * Checks the IRadioManager that Components provides. Each of the three band queries returns a task
 * whose result is a single-element list of RadioBand.UNKNOWN. Both change requests return tasks
 * faulted with the message Not implemented.
 */
package app.radio;

import static org.junit.Assert.assertEquals;

import app.registry.Components;

import bolts.Task;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.sdk.v2.IRadioManager;
import pl.rendator.sdk.v2.radio.RadioAccessTechnology;
import pl.rendator.sdk.v2.radio.RadioBand;

/** The radio manager as the SDK hands it out: every band is unknown and no change is made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class RadioManagerJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void reportsUnknownBandsAndRefusesChanges() {
        IRadioManager radio = Components.component.getRadioManager();
        List<RadioBand> unknown = Collections.singletonList(RadioBand.UNKNOWN);
        // getResult is read without waiting, so these tasks must already be complete when they are
        // returned.
        assertEquals(unknown, radio.getCurrentBands().getResult());
        assertEquals(unknown, radio.getSelectedBands().getResult());
        assertEquals(unknown, radio.getSupportedBands().getResult());
        // Selecting a band such as E_EUTRAN_7 is refused in the same way as setting LTE as the
        // preferred access technology.
        Task<Void> select = radio.selectBands(Collections.singletonList(RadioBand.E_EUTRAN_7));
        assertEquals("Not implemented", select.getError().getMessage());
        Task<Void> prefer = radio.setRatSelectionPreference(Collections.singletonList(RadioAccessTechnology.LTE));
        assertEquals("Not implemented", prefer.getError().getMessage());
    }
}
