/*
 * Fluent builder that collects an id, type, date, label and JSON extras and passes them to the
 * ISpeedtestManager.TestInfo constructor. Each setter overwrites the earlier value and returns the
 * same builder, so calls can be chained.
 */
package app.di4;

import java.util.Date;

import org.json.JSONObject;

import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestInfoBuilder {
    private String id;
    private TestType type;
    private Date date;
    private String label;
    private JSONObject extras;

    public TestInfoBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public TestInfoBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public TestInfoBuilder setType(TestType type) {
        this.type = type;
        return this;
    }

    public TestInfoBuilder setDate(Date date) {
        this.date = date;
        return this;
    }

    public TestInfoBuilder setExtras(JSONObject extras) {
        this.extras = extras;
        return this;
    }

    /**
     * No field is checked here, so any field left unset reaches TestInfo as null.
     */
    public ISpeedtestManager.TestInfo build() {
        return new ISpeedtestManager.TestInfo(id, type, date, label, extras);
    }
}
