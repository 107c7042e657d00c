/*
 * Dagger module that chooses one SlotSource by API level. R or newer gets ActiveDataSlotTracker; N
 * up to below R gets ListeningSlotTracker; LOLLIPOP_MR1 up to below N gets
 * SubscriptionSlotTracker; anything older gets DefaultSlotSource.
 */
package app.slot;

import android.os.Build;

import app.di.SdkConfig;

import dagger.Module;
import dagger.Provides;

import javax.inject.Provider;

@Module
public abstract class SlotModule {
    @Provides
    static SlotSource provideSlotSource(SdkConfig sdkConfig,
                                        Provider<ActiveDataSlotTracker> slotTrackerProvider30,
                                        Provider<ListeningSlotTracker> slotTrackerProvider24,
                                        Provider<SubscriptionSlotTracker> slotTrackerProvider22,
                                        Provider<DefaultSlotSource> defaultSlotSourceProvider) {
        // Using Providers keeps the unchosen trackers from ever being built. Example: API level 28
        // fails the first test, passes the second, and returns the ListeningSlotTracker.
        if (sdkConfig.getApiLevel() >= Build.VERSION_CODES.R) {
            return slotTrackerProvider30.get();
        } else if (sdkConfig.getApiLevel() >= Build.VERSION_CODES.N) {
            return slotTrackerProvider24.get();
        } else if (sdkConfig.getApiLevel() >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return slotTrackerProvider22.get();
        } else return defaultSlotSourceProvider.get();
    }
}
