/*
 * Factory that builds AutoSaveManager from three providers. get resolves each provider on every
 * call and passes the results to the constructor, so each call returns a new instance, and the
 * factory itself keeps no instance. create and newInstance are static helpers: the first wraps the
 * providers in a factory, and the second builds a manager directly from values that are already
 * resolved.
 */
package export;

import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.di.ParseConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutoSaveManagerFactory implements Factory<AutoSaveManager> {
    private final Provider<ParseConfigManager> componentProvider;

    private final Provider<LocalBroadcastManager> broadcastManagerProvider;

    private final Provider<SharedPreferences> preferencesProvider;

    public AutoSaveManagerFactory(
            Provider<ParseConfigManager> componentProvider,
            Provider<LocalBroadcastManager> broadcastManagerProvider,
            Provider<SharedPreferences> preferencesProvider) {
        this.componentProvider = componentProvider;
        this.broadcastManagerProvider = broadcastManagerProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public AutoSaveManager get() {
        // Providers are resolved in the same order as the constructor's parameters.
        return newInstance(
                componentProvider.get(), broadcastManagerProvider.get(), preferencesProvider.get());
    }

    public static AutoSaveManagerFactory create(
            Provider<ParseConfigManager> componentProvider,
            Provider<LocalBroadcastManager> broadcastManagerProvider,
            Provider<SharedPreferences> preferencesProvider) {
        return new AutoSaveManagerFactory(componentProvider, broadcastManagerProvider, preferencesProvider);
    }

    public static AutoSaveManager newInstance(ParseConfigManager component, LocalBroadcastManager broadcastManager, SharedPreferences preferences) {
        return new AutoSaveManager(component, broadcastManager, preferences);
    }
}
