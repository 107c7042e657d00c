/*
 * Writes test metadata into four properties of a ParseObjectWrapper under the keys project,
 * location, tags and originator. writeParams copies only the non-null fields of a TestParams, so
 * stored values for missing fields stay as they are. The originator is stored as an int through
 * toInt and read back through TestOriginator.valueOf.
 */
package testparams;

import pl.rendator.rfcore.parse.Property;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;

import app.parse.ParseObjectWrapper;

/**
 * Each property object wraps one key of the same wrapper, so writes through different properties
 * land on the same stored object.
 */
public class TestParamsWriter {

    private final Property.StringProperty projectWriter;
    private final Property.StringProperty locationWriter;
    private final Property.StringProperty tagsWriter;
    private final Property.IntegerProperty originatorWriter;

    public TestParamsWriter(ParseObjectWrapper parseWrapper) {
        projectWriter = new Property.StringProperty(parseWrapper, "project");
        locationWriter = new Property.StringProperty(parseWrapper, "location");
        tagsWriter = new Property.StringProperty(parseWrapper, "tags");
        originatorWriter = new Property.IntegerProperty(parseWrapper, "originator");
    }

    public void writeParams(TestParams params) {
        // A null params object writes nothing rather than clearing fields.
        if (params == null) {
            return;
        }

        // Null fields are skipped instead of written as null, so a partial params object only
        // updates the fields it carries.
        String project = params.project;
        if (project != null) {
            writeProject(project);
        }
        String location = params.location;
        if (location != null) {
            writeLocation(location);
        }
        String tags = params.tags;
        if (tags != null) {
            writeTags(tags);
        }
        TestOriginator testOriginator = params.testOriginator;
        if (testOriginator != null) {
            setOriginator(testOriginator);
        }
    }

    public void writeProject(String value) {
        projectWriter.setValue(value);
    }

    public void writeTags(String value) {
        tagsWriter.setValue(value);
    }

    public void writeLocation(String value) {
        locationWriter.setValue(value);
    }

    public TestOriginator getOriginator() {
        // Converts the stored int back to the enum, so the result depends on what
        // TestOriginator.valueOf does with the stored number.
        return TestOriginator.valueOf(originatorWriter.getValue());
    }

    public void setOriginator(TestOriginator originator) {
        // A null originator is stored as UNKNOWN instead of leaving the property unset.
        if (originator == null) {
            originator = TestOriginator.UNKNOWN;
        }
        originatorWriter.setValue(originator.toInt());
    }
}
