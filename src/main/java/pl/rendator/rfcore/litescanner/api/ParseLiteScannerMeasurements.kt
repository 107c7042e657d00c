package pl.rendator.rfcore.litescanner.api

import com.parse.ParseClassName
import app.di.ParseConfigManager
import java.io.File
import java.util.Date
import pl.rendator.rfcore.parse.BaseParseReport
import pl.rendator.rfcore.parse.Property
import app.registry.ParseHelper

/**
 * The Parse SDK maps objects of this class name to this type.
 */
@ParseClassName(ParseLiteScannerMeasurements.PARSE_CLASS_NAME)
class ParseLiteScannerMeasurements : BaseParseReport {

    private val dataFile = Property.FileProperty(this, "data")
    private val dataVersionField = Property.IntegerProperty(this, "dataVersion")
    private val countField = Property.IntegerProperty(this, "count")
    private val preparedAtField = Property.DateProperty(this, "preparedAt")

    /**
     * The Parse SDK creates subclasses through this no-argument constructor, so it must stay.
     */
    @Suppress("UNUSED")
    constructor()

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
        // A null userContext stores a null user and device.
        setUser(userContext?.user)
        dataVersionField.value = formatVersion
        countField.value = size
        preparedAtField.value = preparedAt
        setDevice(userContext?.device)
        putIfNotNull("project", project)
        putIfNotNull("location", location)
        putIfNotNull("tags", tags)
    }

    /**
     * Null values leave the key unset rather than storing null, so optional fields stay absent.
     */
    private fun putIfNotNull(key: String, value: Any?) {
        if (value != null) {
            put(key, value)
        }
    }

    companion object {
        const val PARSE_CLASS_NAME = "LiteScannerMeasurement"
    }
}
