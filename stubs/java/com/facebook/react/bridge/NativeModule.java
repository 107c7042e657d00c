// Stand-in for React Native's NativeModule: the name JavaScript looks a module up by.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
