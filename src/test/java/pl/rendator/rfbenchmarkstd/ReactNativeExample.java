package pl.rendator.rfbenchmarkstd;

import com.facebook.react.bridge.Promise;

import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start: React Native's part, played under Robolectric. It starts the app, gets
 * BridgeModule from the app's package, calls its methods as the JavaScript screen does and prints
 * each promise's result and each event. Run it with the command the README gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class ReactNativeExample {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void run() {
        ReactHost host = new ReactHost();
        print(host, "initializeSdk", host.module::initializeSdk);
        print(host, "getSdkVersion", host.module::getSdkVersion);
        print(host, "shouldShowEula", host.module::shouldShowEula);
        host.module.acceptEula(true);
        System.out.println("acceptEula(true)");
        print(host, "shouldShowEula", host.module::shouldShowEula);
        print(host, "getLiveId", host.module::getLiveId);
        print(host, "isLoggedIn", host.module::isLoggedIn);
        print(host, "canStart", host.module::canStart);
        print(host, "getOperatorCode", host.module::getOperatorCode);
        ReactHost.idle();
        for (String event : host.events) {
            System.out.println("event " + event);
        }
    }

    private static void print(ReactHost host, String method, Consumer<Promise> call) {
        System.out.println(method + " -> " + host.call(call));
    }
}
