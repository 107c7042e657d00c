// Stand-in for React Native's WritableNativeMap. React Native keeps it in native memory; here it
// is a plain ordered map, whose toString reads as JSON.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }

    /**
     * Returns the live backing map, so writes to it change this map; React Native's toHashMap
     * returns a new HashMap instead.
     */
    public Map<String, Object> toHashMap() {
        return values;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                json.put(entry.getKey(), value == null ? JSONObject.NULL
                        : value instanceof WritableNativeMap ? new JSONObject(value.toString()) : value);
            }
        } catch (Exception e) {
            return values.toString();
        }
        return json.toString();
    }
}
