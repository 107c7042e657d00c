// Stand-in for React Native's ReactPackage (React Native's runtime needs native libraries built
// for Android devices only). Only the member this app's package implements.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
