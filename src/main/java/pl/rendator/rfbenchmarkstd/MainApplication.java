package pl.rendator.rfbenchmarkstd;

import android.app.Application;

import pl.rendator.sdk.SdkFactory;

public class MainApplication extends Application {
    private final BridgePackage reactPackage = new BridgePackage();

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is up before React Native creates BridgeModule, whose constructor uses it.
        SdkFactory.init(this, BuildConfig.DEBUG, BuildConfig.SCHEDULER_STRATEGY);
    }

    /**
     * The package React Native gets its native modules from.
     */
    public BridgePackage getReactPackage() {
        return reactPackage;
    }
}
