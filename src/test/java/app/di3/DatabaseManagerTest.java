/*
 * Tests DatabaseManager on Robolectric's SQLite. One test saves two snapshots, reads the newer one
 * back field by field, then deletes and counts rows. The other builds old measurment tables by
 * hand at several schema versions. It then opens DatabaseManager on each and checks that a new
 * snapshot saves and reads back, and that rows survive only from version 14 up.
 */
package app.di3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DataField;
import pl.rendator.rfcore.signal.SignalSnapshot;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets one field of each group plus the JSON cells and extraInfo, leaving the rest unset, so
     * each kind of column is written and read once.
     */
    private static SignalSnapshot snapshot(long time) throws Exception {
        SignalSnapshot snapshot = SignalSnapshot.empty();
        snapshot.setTimestamp(time);
        snapshot.getLocation().getLatitude().setRaw(52.25);
        snapshot.getLocation().getFromMock().setRaw(true);
        snapshot.getNetwork().getNetworkOperator().setRaw("26001");
        snapshot.getCell().getCid().setRaw(123456L);
        snapshot.getTraffic().getTotalRx().setRaw(4096L);
        snapshot.getCell().setCells(new JSONArray("[{\"ci\":1}]"));
        snapshot.setExtraInfo(new JSONObject("{\"slot\":1}"));
        return snapshot;
    }

    @Test
    public void storedSnapshotReadsBackFieldByField() throws Exception {
        // saveSignal returns -1 when a row fails to store, which the next line rules out.
        DatabaseManager database = new DatabaseManager(context);
        // The network type is unset, so its column fails to extract; the other fields still store.
        assertNotEquals(-1, database.saveSignal(snapshot(1000)));
        database.saveSignal(snapshot(2000));

        SignalSnapshot latest = database.getLatestSignal();
        // The snapshot saved second, timestamp 2000, is the latest one.
        assertEquals(2000, latest.getTimestamp());
        assertEquals(52.25, latest.getLocation().getLatitude().getRaw(), 0);
        assertEquals(true, latest.getLocation().getFromMock().getRaw());
        assertEquals("26001", latest.getNetwork().getNetworkOperator().getRaw());
        assertEquals(123456L, (long) latest.getCell().getCid().getRaw());
        assertEquals(4096L, (long) latest.getTraffic().getTotalRx().getRaw());
        assertEquals("[{\"ci\":1}]", latest.getCell().getCells().toString());
        assertEquals(1, latest.getExtraInfo().getInt("slot"));
        // The row with the highest id stays as the latest signal after an export.
        assertEquals(1, database.deleteBefore(2));
        // Of the two rows, deleteBefore removed one and one remains.
        assertEquals(1, database.countMeasurements());
    }

    /** Columns each schema version added to the measurment table. */
    private static final List<String> ADDED_AFTER_14 = Arrays.asList("netServiceState", "trfRx", "trfTx",
            "trfRxMobile", "trfTxMobile", "trfRxSpeed", "trfTxSpeed", "cellAll", "cellArfcn", "cellBsic", "extraInfo");
    /**
     * Parallel to ADDED_AFTER_14: entry i is the version that added column i, so cellAll (index 7)
     * came with 18 and extraInfo with 21.
     */
    private static final int[] ADDED_IN = {15, 16, 16, 16, 16, 16, 16, 18, 19, 20, 21};

    @Test
    public void upgradesOlderTablesToTheCurrentColumns() throws Exception {
        // Each version gets a fresh database file, built with only the columns it had.
        for (int version : new int[] {13, 14, 15, 18, 20}) {
            context.deleteDatabase("measurment.db");
            StringBuilder columns = new StringBuilder();
            for (DataField<?> field : DataField.allFieldArray) {
                // A field missing from the list (-1) existed in every version; from 16, trfRx (16)
                // is kept but cellAll (18) is left out.
                int added = ADDED_AFTER_14.indexOf(field.getName());
                if (added < 0 || ADDED_IN[added] <= version) {
                    columns.append(columns.length() == 0 ? "" : ", ").append(field.describe());
                }
            }
            SQLiteDatabase old = context.openOrCreateDatabase("measurment.db", 0, null);
            old.execSQL("create table measurment (" + columns + ")");
            // One row, so the count after the upgrade shows whether old rows survive: 1 below 14,
            // 2 from 14 up.
            old.execSQL("insert into measurment (date) values (1)");
            // The other table is created too, so the file holds both tables before the upgrade.
            ParseTable.createTable(old);
            // Stamps the file with the version under test, so the next open treats it as older
            // than the current schema.
            old.setVersion(version);
            old.close();

            DatabaseManager database = new DatabaseManager(context);
            assertNotEquals("from " + version, -1, database.saveSignal(snapshot(2000)));
            // Below 14 the table is rebuilt empty; later versions keep their rows.
            assertEquals("from " + version, version < 14 ? 1 : 2, database.countMeasurements());
            // totalRx lives in the trfRx column added in 16, so reading it back from 13, 14 or 15
            // shows the upgrade added the column.
            assertEquals("from " + version, 4096L, (long) database.getLatestSignal().getTraffic().getTotalRx().getRaw());
            database.close();
        }
    }
}
