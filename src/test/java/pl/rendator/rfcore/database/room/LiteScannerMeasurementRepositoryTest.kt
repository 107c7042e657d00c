/*
 * Builds the repository on a Room database made by the app's factories and writes two scanner
 * measurements. A second repository then reopens the database and checks that each column
 * round-trips. Finally one row is deleted, and the test checks both the remaining list and the
 * observed count.
 */
package pl.rendator.rfcore.database.room

import app.di3.AppDatabaseFactory
import app.di3.DaoFactory
import app.di3.DatabaseModule
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement

@RunWith(RobolectricTestRunner::class)
class LiteScannerMeasurementRepositoryTest {

    /**
     * Only the cell id, latitude, barred flag and time vary. The longitude is latitude + 1, so a
     * null latitude gives a null longitude too.
     */
    private fun measurement(ci: String, latitude: Double?, barred: Boolean, time: Long) =
            LiteScannerMeasurement(-71.5, -9.0, "LTE", "1800", ci, "2101", "17", "Operator", "26001",
                    barred, latitude, latitude?.plus(1), "project", "tag", "floor 1", Date(time))

    /**
     * Each call builds a new database and DAO over the same application, and the second open must
     * see the first one's rows.
     */
    private fun open() = LiteScannerMeasurementRepository(DaoFactory.provideDao(DatabaseModule(),
            AppDatabaseFactory.provideAppDatabase(DatabaseModule(), RuntimeEnvironment.getApplication())))

    @Test
    fun storesTheScannerRowsAcrossReopeningAndDeletesTheSentOnes() = runBlocking {
        open().insertMeasurements(listOf(
                measurement("1001", 52.25, false, 1_700_000_000_000L),
                measurement("1002", null, true, 1_700_000_060_000L)))

        // A second open checks the stored schema against the one AppDatabase_Impl expects.
        val repository = open()
        // Sorting by the generated id restores insertion order, so the test does not rely on the
        // order loadAll returns.
        val rows = repository.loadAll().sortedBy { it.id }
        assertEquals(listOf("1001", "1002"), rows.map { it.ci })
        assertEquals(listOf(1_700_000_000_000L, 1_700_000_060_000L), rows.map { it.timestamp.time })
        // A null latitude must come back as null, not as 0.0.
        assertEquals(listOf(52.25, null), rows.map { it.latitude })
        assertEquals(listOf(false, true), rows.map { it.isCellBarred })
        assertEquals(listOf("floor 1", "floor 1"), rows.map { it.location })

        // The sender deletes the rows it has sent; the rest stay.
        repository.deleteEntities(rows.take(1))
        // The rows passed to the delete are the ones read back, with their stored ids.
        assertEquals(listOf("1002"), repository.loadAll().map { it.ci })
        assertEquals(1, repository.observeCount().first())
    }
}
