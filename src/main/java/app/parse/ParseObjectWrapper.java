/*
 * Contract for a wrapper around Parse data. It offers typed reads by key, put, and checks for
 * whether data is dirty or available. It also defines a save lifecycle, which
 * UserSessionManager.saveEntity drives in this order: prepareForSave(timeoutMs) runs in the
 * background, then saveInBackground, then refreshFromObject, but only if the save succeeded.
 * Pinning comes from Pinnable and is checked between those steps.
 */
package app.parse;

import bolts.Task;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.Pinnable;
import pl.rendator.rfcore.parse.Property;

public interface ParseObjectWrapper extends Pinnable {
    void addProperty(Property property);

    boolean getBoolean(String key);

    Date getDate(String key);

    double getDouble(String key);

    int getInt(String key);

    JSONObject getJSONObject(String key);

    long getLong(String key);

    ParseFile getParseFile(String key);

    ParseObject getParseObject(String key);

    ParseUser getParseUser(String key);

    String getString(String key);

    boolean isDataAvailable(String key);

    boolean isDirty();

    boolean isDirty(String key);

    boolean prepareForSave(int timeoutMs);

    void put(String key, Object value);

    void refreshFromObject();

    void save() throws ParseException;

    Task<Void> saveInBackground();
}
