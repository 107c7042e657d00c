/*
 * Builds a write-only record whose setters each store one value under a fixed key directly on the
 * ParseObject. Every setter goes through putIfNotNull, so passing null leaves the key untouched
 * instead of clearing it.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName(Feedback.PARSE_CLASS_NAME)
public class Feedback extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Feedback";

    /**
     * Calls put only for a non-null value; once a key has been set, these setters cannot remove
     * it.
     */
    private <T> void putIfNotNull(final String key, final T value) {
        if (value != null) {
            put(key, value);
        }
    }

    public void setDevice(final Device device) {
        putIfNotNull("device", device);
    }

    public void setPreparedAt(final Date preparedAt) {
        putIfNotNull("preparedAt", preparedAt);
    }

    public void setTelephonyManager(final String telephonyManager) {
        putIfNotNull("telephonyManager", telephonyManager);
    }

    public void setText(final String text) {
        putIfNotNull("text", text);
    }

    public void setUser(final ParseUser user) {
        putIfNotNull("user", user);
    }
}
