package pl.rendator.rfcore.parse.cellfile

import com.parse.ParseClassName
import delegate.ParseFieldDelegate
import live.ValueStore
import pl.rendator.rfcore.parse.BaseParseReport
import pl.rendator.rfcore.parse.Property

@ParseClassName(ParseCellFile.PARSE_CLASS_NAME)
class ParseCellFile : BaseParseReport() {

    var file by ParseFieldDelegate(Property.FileProperty(this, "file"))

    // The backend's verdict on the uploaded file ("READY" or "ERROR"); the app only reads it, and
    // a file not processed yet has none.
    var status by ParseFieldDelegate(Property.StringProperty(this, "status"))

    override fun getClassName(): String = super.getClassName()

    fun setInstallationId(installationId: String?) {
        // A null id throws NullPointerException, so callers must pass a value despite the nullable
        // type.
        put("installationId", installationId!!)
    }

    companion object {
        const val PARSE_CLASS_NAME = "CellFile"

        @JvmStatic
        fun createFactory(): ValueStore<ParseCellFile> {
            // Builds the shared default factory bound to this class and its Parse class name.
            return BaseParseReport.createDefaultFactory(ParseCellFile::class.java, PARSE_CLASS_NAME)
        }
    }
}
