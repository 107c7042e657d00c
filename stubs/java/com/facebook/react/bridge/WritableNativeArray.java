// Stand-in for React Native's WritableNativeArray: an array that crosses to JavaScript. Here it is
// a plain list, whose toString reads as JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray {
    private final List<WritableMap> values = new ArrayList<>();

    public void pushMap(WritableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
