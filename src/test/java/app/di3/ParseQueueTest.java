/*
 * Follows one Measurement through the local pin store: adding it to the registry's ValueStore pins
 * it in DatabaseManager. The test then finds it among the unsent records, restores it by pin id,
 * pins it again and unpins it twice.
 */
package app.di3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.registry.Components;
import app.registry.ParseHelper;
import live.ValueStore;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfcore.parse.Measurement;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class ParseQueueTest {
    @Test
    public void pinsRestoresRepinsAndUnpinsAnObject() throws Exception {
        DatabaseManager database = Components.component.getDatabase();
        // The registry's store for Measurement objects, which persists what is added to it.
        ValueStore<Measurement> queue = Components.component.getConfigManager().getState().getRegistry().find(Measurement.class);
        Measurement measurement = ParseHelper.createMeasurement();
        measurement.setCount(14);
        measurement.setDataVersion(21);

        queue.add(measurement);
        // The store's version counts changes: 1 after this first add.
        assertEquals(1, queue.getVersion());
        // The pin id is assigned by the add and keys the stored record.
        long pinId = measurement.getPinId();
        // Unsaved fields make the record one the next upload sends.
        assertEquals(Collections.singletonList(pinId), database.getUnsentIds(Measurement.PARSE_CLASS_NAME));
        Measurement restored = (Measurement) database.getRecordById(pinId);
        assertEquals(14, (int) restored.getCount());
        assertEquals(21, (int) restored.getDataVersion());

        // Pinning again replaces the record under its pin id.
        assertTrue(database.pinRecord(restored));
        // Still one record of the class, so the second pin replaced rather than added.
        assertEquals(1, database.countByClass(Measurement.PARSE_CLASS_NAME));

        assertTrue(database.unpinRecord(restored));
        assertEquals(0, database.countByClass(Measurement.PARSE_CLASS_NAME));
        // A second unpin of the same record also returns true.
        assertTrue(database.unpinRecord(restored));
    }
}
