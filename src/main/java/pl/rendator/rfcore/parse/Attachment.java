/*
 * Report object that pairs a file attachment with a type string, an installation id and test
 * parameters, stored through a ParseQueue named after the class. It extends BaseParseReport
 * directly, so it has none of BaseReport's time or position fields.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import app.registry.ParseHelper;

import live.ValueStore;

import pl.rendator.rfcore.parse.check.template.creator.TestParams;

import testparams.TestParamsWriter;

@ParseClassName(Attachment.PARSE_CLASS_NAME)
public class Attachment extends BaseParseReport {

    public static final String PARSE_CLASS_NAME = "Attachment";

    private final Property.FileProperty fileProperty = new Property.FileProperty(this, "file");
    private final TestParamsWriter testParamsProperty = new TestParamsWriter(this);
    private final Property.StringProperty typeProperty = new Property.StringProperty(this, "type");

    public static ValueStore<Attachment> createFactory() {
        return BaseParseReport.createDefaultFactory(Attachment.class, PARSE_CLASS_NAME);
    }

    @Override
    public String getClassName() {
        return super.getClassName();
    }

    public ParseHelper.FileAttachment getFile() {
        return fileProperty.getValue();
    }

    public void setFile(ParseHelper.FileAttachment attachment) {
        fileProperty.setValue(attachment);
    }

    public void setInstallationId(String val) {
        // Written straight into the Parse object under "installationId" instead of through a
        // Property field, and no getter here reads it back.
        put("installationId", val);
    }

    public void setTestParams(TestParams params) {
        // Delegates to the TestParamsWriter built over this object.
        testParamsProperty.writeParams(params);
    }

    public void setType(String val) {
        typeProperty.setValue(val);
    }

}
