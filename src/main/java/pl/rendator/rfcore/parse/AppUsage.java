/*
 * Report object holding an ApplicationUsage value together with its start and end times as
 * separate date fields, stored through a ParseQueue named after the class.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import java.util.Date;

import live.ValueStore;

import pl.rendator.rfcore.usage.ApplicationUsage;

@ParseClassName(AppUsage.PARSE_CLASS_NAME)
public class AppUsage extends BaseReport {

    public static final String PARSE_CLASS_NAME = "AppUsage";

    private final Property.ApplicationUsageProperty dataProperty = new Property.ApplicationUsageProperty(this, "data");
    private final Property.DateProperty startDateProperty = new Property.DateProperty(this, "startDate");
    private final Property.DateProperty endDateProperty = new Property.DateProperty(this, "endDate");

    public static ValueStore<AppUsage> createFactory() {
        return BaseParseReport.createDefaultFactory(AppUsage.class, PARSE_CLASS_NAME);
    }

    @Override
    public String getClassName() {
        return super.getClassName();
    }

    public ApplicationUsage getData() {
        return dataProperty.getValue();
    }

    public void setData(ApplicationUsage app) {
        // The dates come from the usage's start and end in milliseconds, so a start of 0 becomes
        // the epoch; with null only the data field is set and both dates keep their earlier
        // values.
        dataProperty.setValue(app);
        if (app != null) {
            startDateProperty.setValue(new Date(app.getStartDate()));
            endDateProperty.setValue(new Date(app.getEndDate()));
        }
    }
}
