/*
 * Supplies Dagger with the application-wide objects: the Application passed in (also handed out as
 * the Context), the SdkConfig held from construction, and Android services obtained from that
 * Context. The static providers need no module instance. None of the methods is scoped, so each
 * injection calls them again.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final Application application;
    private final SdkConfig sdkConfig;

    public AppModule(Application application, SdkConfig sdkConfig) {
        this.application = application;
        this.sdkConfig = sdkConfig;
    }

    @Provides
    public Application provideApplication() {
        return application;
    }

    @Provides
    public Context provideContext() {
        return application;
    }

    @Provides
    SdkConfig provideSdkConfig() {
        return sdkConfig;
    }

    @Provides
    public static LocalBroadcastManager provideLocalBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    @Provides
    public static SharedPreferences provideSharedPreferences(Context context) {
        // Preferences live in the private file "ServicePreferences". Android returns the same
        // instance for the same name, so every injection shares one store.
        return context.getSharedPreferences("ServicePreferences", Context.MODE_PRIVATE);
    }

    @Provides
    public static TelephonyManager provideTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    public static WifiManager provideWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }


    @Provides
    public static SubscriptionManager provideSubscriptionManager(Context context) {
        return SubscriptionManager.from(context);
    }
}
