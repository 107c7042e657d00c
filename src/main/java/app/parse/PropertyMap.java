/*
 * Collects key/value pairs that subclasses add through putValue. Null values are skipped, so a
 * missing key stands for null. getValues returns the live backing map rather than a copy.
 */
package app.parse;

import java.util.HashMap;
import java.util.Map;

public class PropertyMap {
    private final Map<String, Object> values = new HashMap();

    public PropertyMap() {
    }

    protected void putValue(String key, Object value) {
        if (value != null) {
            this.values.put(key, value);
        }
    }

    public Map<String, Object> getValues() {
        return this.values;
    }
}
