package pl.rendator.rfbenchmarkstd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays React Native's part around BridgeModule: starts the host activity, gets the module from
 * the app's package, reports the activity as the resumed host, calls methods as JavaScript does,
 * and keeps every event the module emits. The main looper is idled while a call is awaited, as
 * Android's main thread would run.
 */
public class ReactHost {
    /** Each emitted event as "NAME payload". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final MainActivity activity;
    public final BridgeModule module;

    public ReactHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name + " " + data));
        module = (BridgeModule) application.getReactPackage().createNativeModules(context).get(0);
        idle();
        context.onHostResume(activity);
    }

    /** Calls a promise-taking method and waits for its promise; a rejection is thrown. */
    public Object call(Consumer<Promise> method) {
        Result result = new Result();
        method.accept(result);
        await(() -> result.done, 60_000);
        if (result.error != null) {
            throw new AssertionError(result.error);
        }
        return result.value;
    }

    /** Idles the main looper until the condition holds, failing after timeoutMs. */
    public static void await(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Result implements Promise {
        volatile boolean done;
        volatile Object value;
        volatile String error;

        @Override
        public void resolve(Object value) {
            this.value = value;
            done = true;
        }

        @Override
        public void reject(String code) {
            reject(code, (String) null);
        }

        @Override
        public void reject(String code, String message) {
            error = code + ": " + message;
            done = true;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            reject(code, String.valueOf(throwable));
        }

        @Override
        public void reject(Throwable throwable) {
            reject("ERROR", String.valueOf(throwable));
        }
    }
}
