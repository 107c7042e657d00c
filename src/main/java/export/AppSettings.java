package export;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's settings that exports follow, read once from the shared preferences.
 */
@Singleton
public class AppSettings {
    private final MutableLiveData<Boolean> autoSaveOption;

    @Inject
    public AppSettings(SharedPreferences preferences) {
        // Auto-save stays on unless the stored option turns it off.
        autoSaveOption = new MutableLiveData<>(preferences.getBoolean("autoSaveOption", true));
    }

    public LiveData<Boolean> getAutoSaveOption() {
        return autoSaveOption;
    }
}
