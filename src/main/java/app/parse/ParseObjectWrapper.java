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

/**
 * Contract used by UserSessionManager.saveEntity. That method calls prepareForSave, pins when
 * isPinned, saves in the background, and calls refreshFromObject only after a successful save.
 */
public interface ParseObjectWrapper extends Pinnable {
    void addProperty(Property property);

    boolean getBoolean(String str);

    Date getDate(String str);

    double getDouble(String str);

    int getInt(String str);

    JSONObject getJSONObject(String str);

    long getLong(String str);

    ParseFile getParseFile(String str);

    ParseObject getParseObject(String str);

    ParseUser getParseUser(String str);

    String getString(String str);

    boolean isDataAvailable(String str);

    boolean isDirty();

    boolean isDirty(String str);

    /**
     * Receives the same int used as the save timeout. Returning false fails the save with
     * PREPARE_TO_SAVE_FAILED (1100).
     */
    boolean prepareForSave(int i);

    void put(String str, Object obj);

    void refreshFromObject();

    void save() throws ParseException;

    Task<Void> saveInBackground();
}
