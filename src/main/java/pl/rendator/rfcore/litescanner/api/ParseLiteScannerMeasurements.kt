/*
 * Describes one lite-scanner measurements upload as a Parse report. It holds the export file,
 * attached under the name LiteScannerMeasurements.gz, along with its format version, its count,
 * when it was prepared, the user and device taken from the session state, and optional project,
 * location and tags strings. Each value is written through a Property bound to its own Parse key.
 */
package pl.rendator.rfcore.litescanner.api

import com.parse.ParseClassName
import app.di.ParseConfigManager
import java.io.File
import java.util.Date
import pl.rendator.rfcore.parse.BaseParseReport
import pl.rendator.rfcore.parse.Property
import app.registry.ParseHelper

@ParseClassName(ParseLiteScannerMeasurements.PARSE_CLASS_NAME)
class ParseLiteScannerMeasurements : BaseParseReport {

    private val dataFile = Property.FileProperty(this, "data")
    private val dataVersionField = Property.IntegerProperty(this, "dataVersion")
    private val countField = Property.IntegerProperty(this, "count")
    private val preparedAtField = Property.DateProperty(this, "preparedAt")
    // Properties, since the pin store that holds the object until it is sent keeps only these
    private val projectField = Property.StringProperty(this, "project")
    private val locationField = Property.StringProperty(this, "location")
    private val tagsField = Property.StringProperty(this, "tags")

    /**
     * The Parse SDK needs this no-argument constructor to instantiate the registered subclass
     * reflectively.
     */
    @Suppress("UNUSED")
    constructor()

    /**
     * A null userContext passes null to both setUser and setDevice; preparedAt defaults to the
     * moment of construction.
     */
    constructor(
        exportFile: File,
        formatVersion: Int,
        size: Int,
        project: String?,
        location: String?,
        tags: String?,
        userContext: ParseConfigManager.SessionState?,
        preparedAt: Date = Date()
    ) : this() {
        dataFile.value =
            ParseHelper.FileAttachment(exportFile, "LiteScannerMeasurements.gz", true)
        setUser(userContext?.user)
        dataVersionField.value = formatVersion
        countField.value = size
        preparedAtField.value = preparedAt
        setDevice(userContext?.device)
        // A null argument is skipped rather than written, so that key stays absent on the object.
        putIfNotNull(projectField, project)
        putIfNotNull(locationField, location)
        putIfNotNull(tagsField, tags)
    }

    private fun putIfNotNull(field: Property.StringProperty, value: String?) {
        if (value != null) {
            field.value = value
        }
    }

    companion object {
        const val PARSE_CLASS_NAME = "LiteScannerMeasurement"
    }
}
