/*
 * Keeps a record read and written straight through ParseObject get and put calls with literal
 * keys. Paths and pins are also held in local fields: their setters fill both the field and the
 * key, and their getters prefer the field. Linked MapImage and Script objects are read back by
 * casting what getParseObject returns.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

import org.json.JSONArray;

import pl.rendator.rfcore.parse.check.Composite;

@ParseClassName(Indoor.PARSE_CLASS_NAME)
public class Indoor extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Indoor";

    /**
     * Set only by setPaths and starts null; while null, getPaths reads the "paths" key.
     */
    private JSONArray paths = null;

    /**
     * Same rule as paths, for the "pins" key.
     */
    private JSONArray pins = null;

    public Date getEndTime() {
        return getDate("endTime");
    }

    public String getLocation() {
        return getString("location");
    }

    /**
     * The stored object is cast to MapImage, so a stored object of any other ParseObject type
     * throws ClassCastException here.
     */
    public MapImage getMapImage() {
        return (MapImage) getParseObject("mapImage");
    }

    public JSONArray getPaths() {
        // Once setPaths has run on this instance, this array is returned even if the "paths" key
        // is later written without going through setPaths.
        if (paths != null) {
            return paths;
        }
        return getJSONArray("paths");
    }

    public JSONArray getPins() {
        if (pins != null) {
            return pins;
        }
        return getJSONArray("pins");
    }

    public String getProject() {
        return getString("project");
    }

    public Script getScript() {
        return (Script) getParseObject("script");
    }

    public Date getStartTime() {
        return getDate("startTime");
    }

    public String getTags() {
        return getString("tags");
    }

    public void setComposite(final Composite composite) {
        put("composite", composite);
    }

    public void setDevice(final Device device) {
        put("device", device);
    }

    public void setEndTime(final Date endTime) {
        put("endTime", endTime);
    }

    public void setInstallationId(final String installationId) {
        put("installationId", installationId);
    }

    /**
     * Takes no argument and always stores true; this class has no way to set the flag back to
     * false.
     */
    public void setIsSaved() {
        put("isSaved", true);
    }

    public void setLocation(final String location) {
        put("location", location);
    }

    public void setMapImage(final MapImage mapImage) {
        put("mapImage", mapImage);
    }

    /**
     * Field and key are written together so that getPaths and the stored data agree.
     */
    public void setPaths(final JSONArray paths) {
        this.paths = paths;
        put("paths", paths);
    }

    public void setPins(final JSONArray pins) {
        this.pins = pins;
        put("pins", pins);
    }

    public void setProject(final String project) {
        put("project", project);
    }

    public void setScript(final Script script) {
        put("script", script);
    }

    public void setStartTime(final Date startTime) {
        put("startTime", startTime);
    }

    public void setTags(final String tags) {
        put("tags", tags);
    }

    public void setUser(final ParseUser user) {
        put("user", user);
    }

}
