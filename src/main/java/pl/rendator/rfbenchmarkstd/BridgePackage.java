package pl.rendator.rfbenchmarkstd;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Hands React Native the bridge module, and keeps it for the host activity's permission results.
 */
public class BridgePackage implements ReactPackage {
    private BridgeModule bridgeModule;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        bridgeModule = new BridgeModule(reactContext);
        return Collections.singletonList(bridgeModule);
    }

    /**
     * Null until React Native has created the modules.
     */
    public BridgeModule getBridgeModule() {
        return bridgeModule;
    }
}
