package app.parse;

import java.util.Map;

/**
 * Read helpers over a map that may itself be null.
 */
public class PropertyReader {
    private final Map<String, Object> values;

    public PropertyReader(Map<String, Object> map) {
        this.values = map;
    }

    /**
     * Returns null both when the map is null and when the key is absent or maps to null; use
     * hasKey to tell these apart.
     */
    protected Object getRaw(String key) {
        Map<String, Object> map = this.values;
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * Converts any stored value with toString; for example, a stored Integer 5 gives "5".
     */
    protected String getString(String key) {
        Object raw = getRaw(key);
        if (raw == null) {
            return null;
        }
        return raw.toString();
    }

    protected boolean hasKey(String key) {
        Map<String, Object> map = this.values;
        if (map == null) {
            return false;
        }
        return map.containsKey(key);
    }

    /**
     * Returns null unless the stored value is an instance of cls. For example, a stored Integer 5
     * read with String.class gives null, while getString gives "5" for the same key.
     */
    protected <T> T getTyped(String key, Class<T> cls) {
        Object raw = getRaw(key);
        if (raw == null || !cls.isAssignableFrom(raw.getClass())) {
            return null;
        }
        return cls.cast(raw);
    }
}
