// Stand-in for React Native's WritableMap: a map that crosses to JavaScript as an object.
package com.facebook.react.bridge;

public interface WritableMap {
    void putNull(String key);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putMap(String key, WritableMap value);
}
