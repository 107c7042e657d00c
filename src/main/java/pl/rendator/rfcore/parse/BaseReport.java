/*
 * Base for reports that record when and where they were made: a report time, a position with
 * accuracy, fix time and two mock flags, and the connection type, network type and network
 * operator at the start. Each value is a Property keyed by a short Parse field name, and the
 * getters and setters pass straight through to it. setTime also drives the sort order inherited
 * from BaseParseObject.
 */
package pl.rendator.rfcore.parse;

import java.util.Date;

public abstract class BaseReport extends BaseParseReport {

    private final Property.DateProperty timeProperty = new Property.DateProperty(this, "time");
    private final Property.DoubleProperty posLongitudeProperty = new Property.DoubleProperty(this, "posLongitude");
    private final Property.DoubleProperty posLatitudeProperty = new Property.DoubleProperty(this, "posLatitude");
    private final Property.IntegerProperty posAccuracyProperty = new Property.IntegerProperty(this, "posAccuracy");
    private final Property.DateProperty posTimeProperty = new Property.DateProperty(this, "posTime");
    /**
     * posIsFromMock and posMockEnabled are set-only here; no getter reads them.
     */
    private final Property.BooleanProperty posIsFromMockProperty = new Property.BooleanProperty(this, "posIsFromMock");
    private final Property.BooleanProperty posMockEnabledProperty = new Property.BooleanProperty(this, "posMockEnabled");
    /**
     * The Parse keys conType, netType and netOperator back the getStart and setStart accessors, so
     * renaming those methods leaves the stored field names unchanged.
     */
    private final Property.IntegerProperty conTypeProperty = new Property.IntegerProperty(this, "conType");
    private final Property.IntegerProperty netTypeProperty = new Property.IntegerProperty(this, "netType");
    private final Property.StringProperty netOperatorProperty = new Property.StringProperty(this, "netOperator");

    public int getPosAccuracy() {
        return posAccuracyProperty.getValue();
    }

    public double getPosLatitude() {
        return posLatitudeProperty.getValue();
    }

    public double getPosLongitude() {
        return posLongitudeProperty.getValue();
    }

    public Date getPosTime() {
        return posTimeProperty.getValue();
    }

    public int getStartConnectionType() {
        return conTypeProperty.getValue();
    }

    public String getStartNetworkOperator() {
        return netOperatorProperty.getValue();
    }

    public int getStartNetworkType() {
        return netTypeProperty.getValue();
    }

    public Date getTime() {
        return timeProperty.getValue();
    }

    /**
     * Setters take boxed types, so null can be passed through to the property.
     */
    public void setPosAccuracy(Integer posAccuracy) {
        posAccuracyProperty.setValue(posAccuracy);
    }

    public void setPosIsFromMock(Boolean posIsFromMock) {
        posIsFromMockProperty.setValue(posIsFromMock);
    }

    public void setPosLatitude(Double posLatitude) {
        posLatitudeProperty.setValue(posLatitude);
    }

    public void setPosLongitude(Double posLongitude) {
        posLongitudeProperty.setValue(posLongitude);
    }

    public void setPosMockEnabled(Boolean posMockEnabled) {
        posMockEnabledProperty.setValue(posMockEnabled);
    }

    public void setPosTime(Date posTime) {
        posTimeProperty.setValue(posTime);
    }

    public void setStartConnectionType(Integer conType) {
        conTypeProperty.setValue(conType);
    }

    public void setStartNetworkOperator(String netOperator) {
        netOperatorProperty.setValue(netOperator);
    }

    public void setStartNetworkType(Integer netType) {
        netTypeProperty.setValue(netType);
    }

    public void setTime(Date time) {
        timeProperty.setValue(time);
        // Keeps sortDate equal to the report time in milliseconds, so a time of 1000 ms gives
        // sortDate 1000; a null time leaves sortDate unchanged.
        if (time != null) {
            setSortDate(time.getTime());
        }
    }
}
