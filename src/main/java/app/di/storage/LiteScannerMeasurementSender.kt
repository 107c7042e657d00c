/*
 * Turns stored scanner measurements into gzip exports, one per project/location/tags group, and
 * passes each to ParseHelper as a ParseLiteScannerMeasurements object. Exports start from
 * observeMeasurementCount when the stored count reaches the configured threshold, or from
 * exportAllInBackground. Both paths run exportAllGroups under one Mutex, so only one export loads
 * and deletes rows at a time.
 */
package app.di.storage

import app.di.ParseConfigManager
import app.registry.Components
import app.registry.ParseHelper
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pl.rendator.rfcore.database.room.LiteScannerMeasurementEntity
import pl.rendator.rfcore.database.room.LiteScannerMeasurementRepository
import pl.rendator.rfcore.litescanner.api.ParseLiteScannerMeasurements

@Singleton
class LiteScannerMeasurementSender @Inject constructor(
        private val contextManager: ParseConfigManager,
        private val measurementRepository: LiteScannerMeasurementRepository,
        private val gzipExporter: LiteScannerGzipExporter
) {

    /**
     * A threshold trigger and a manual trigger wait for each other here, so the second run loads
     * rows only after the first has deleted its rows.
     */
    private val exportLock = Mutex()

    @OptIn(DelicateCoroutinesApi::class)
    fun observeMeasurementCount() {
        // The export runs inside collect, so the collector takes the next count only after the
        // running export returns.
        GlobalScope.launch {
            measurementRepository.observeCount()
                    .collect { currentCount ->
                        if (currentCount >= contextManager.liteScannerUploadThreshold) {
                            exportAllGroups()
                        }
                    }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun exportAllInBackground() {
        GlobalScope.launch { exportAllGroups() }
    }

    private suspend fun exportAllGroups() {
        withContext(Dispatchers.Default) {
            exportLock.withLock {
                val entities = measurementRepository.loadAll()
                // One export per project/location/tags combination
                entities.groupBy { "${it.project}-${it.location}-${it.tags}" }
                        .forEach { (_, entities) -> exportMeasurements(entities) }
                // The pinned objects go to the backend now, with any an earlier run could not send.
                ParseHelper.countLocal(ParseLiteScannerMeasurements.PARSE_CLASS_NAME)
            }
        }
    }

    /**
     * values comes from groupBy, so it is never empty and first() cannot throw; all rows share
     * project, location and tags, so the first row supplies them.
     */
    private suspend fun exportMeasurements(values: List<LiteScannerMeasurementEntity>) {
        val measurements = values.map { LiteScannerMeasurementExportPayload.fromEntity(it) }
        // If the file cannot be written, the group returns here and its rows stay in the database
        // for a later run.
        val file = gzipExporter.writeGzipFile(measurements) ?: return
        val parseObject = ParseLiteScannerMeasurements(
                exportFile = file,
                formatVersion = 1,
                size = values.size,
                project = values.first().project,
                location = values.first().location,
                tags = values.first().tags,
                userContext = contextManager.state,
        )
        // The rows now travel in the pinned object's file, so they leave the database and are not
        // sent twice; a group that could not be pinned keeps its rows for the next export.
        if (ParseHelper.encodeParseObject(parseObject)) {
            measurementRepository.deleteEntities(values)
        }
    }
}
