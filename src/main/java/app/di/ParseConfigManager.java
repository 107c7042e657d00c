/*
 * Reads remote Parse config values and local preferences, and keeps one SessionState that ties the
 * current user, device and installation together. init must run first: it starts a config fetch,
 * loads settings and refreshes the user, wires the usage database into the registered stores, and
 * syncs the device and installation; only then does it mark the state initialized. Per-network
 * options are looked up with a key made of the package name and network operator, matched against
 * pattern/value pairs in config arrays. Missing config, no match or bad values fall back to
 * built-in defaults. SessionState's getters route back through the singleton found via Components,
 * so that component must be set before they are used.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;

import app.database.DataField;
import app.di3.DatabaseAware;
import app.di3.MeasurementQueue;
import app.flags.AccessFlag;
import app.flags.AccessFlags;
import app.logging.Log2;
import app.registry.Components;
import app.registry.ParseHelper;
import app.signal2.Measurement2;
import app.signal2.TextMeasurement;
import live.ValueStore;
import traffic.TrafficProvider;
import usage.UsageCollector;
import usage.UsageScheduler;
import usage.UsageSource;

import pl.rendator.rfcore.parse.AppUsage;
import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.rfcore.parse.Device;
import pl.rendator.rfcore.parse.Installation;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Measurement;
import pl.rendator.rfcore.parse.Report;
import pl.rendator.rfcore.parse.cellfile.ParseCellFile;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.VideoQuality;
import pl.rendator.rfcore.parse.check.WarmUp;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.signal.SignalSnapshot;
import pl.rendator.rfcore.signal.SimDataSignal;
import pl.rendator.rfcore.signal.TelephonyState;

@SuppressWarnings("MagicNumber")
@Singleton
public class ParseConfigManager {
    public static final String logTag = "d";
    /**
     * Default video qualities used when config gives none for the key. The Vkontakte default below
     * is this same list instance.
     */
    private static final List<VideoQuality> defaultYoutubeQualities = Arrays.asList(
            VideoQuality.P240, VideoQuality.P360, VideoQuality.P720, VideoQuality.P1080);
    private static final Map<String, String> defaultYoutubeHeaders;

    // Default Vkontakte Options
    private static final List<VideoQuality> defaultVkontakteQualities = defaultYoutubeQualities;
    private static final Map<String, String> defaultVkontakteHeaders;
    /**
     * Fields returned by getLiveFields when config has no array for the key. The same array
     * instance is handed to every such caller.
     */
    private static final DataField<?>[] liveFields = new DataField<?>[]{
            DataField.posDateField, DataField.posLatitudeField, DataField.posLongitudeField,
            DataField.posAccuracyField, DataField.netConTypeField, DataField.netTypeField
    };

    static  {
        // Default request headers, used by getYoutubeHeaders and getVkontakteHeaders when config
        // lacks the matching map.
        defaultYoutubeHeaders = new HashMap<>();
        defaultYoutubeHeaders.put("User-Agent",
                "Mozilla/5.0 (Linux; Android 7.1.2; AFTMM) AppleWebKit/537.36 (KHTML, like Gecko)"
                        + " Silk/89.1.159 like Chrome/89.0.4389.105 Safari/537.36");
        defaultVkontakteHeaders = new HashMap<>();
        defaultVkontakteHeaders.put("User-Agent",
                "MobileSafari/602.1 CFNetwork/811.4.18 Darwin/16.5.0");
        defaultVkontakteHeaders.put("Cookie", "remixmdevice=1920/1080/1/!!-!!!!;");

    }

    /**
     * Consulted by exitIfNeeded for its offline flag.
     */
    private final SdkConfig store;
    /**
     * Millis when the last config fetch started. 0 means none yet or the last one failed, which
     * lets the next fetchConfig run at once.
     */
    private long lastFetchTime;
    /**
     * Assigned only in the constructor, so references obtained from getState or init stay valid.
     */
    private SessionState state;

    @Inject
    public ParseConfigManager(SdkConfig sdkConfig)
    {
        store = sdkConfig;
        state = new SessionState();
        lastFetchTime = 0;
    }

    @Nullable
    private static JSONArray getConfigArray(String key) {
        // Returns null when no config is cached and also when the key yields nothing, so callers
        // treat the two cases alike.
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null) {
            return null;
        }
        return config.getJSONArray(key, null);
    }

    public static void markEulaAccepted() {
        SharedPreferences preferences = Components.component.getPreferences();
        if (preferences == null)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        // Value 1 is the only one isEulaAccepted accepts. commit writes synchronously, so
        // needsEula sees the change right after.
        editor.putInt("eula", 1);
        editor.commit();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isEulaAccepted(SharedPreferences preferences) {
        // Null preferences count as not accepted. Any stored value other than 1, including a
        // higher one, also counts as not accepted.
        return preferences != null && preferences.getInt("eula", 0) == 1;
    }

    public static boolean isStartOnBoot() {
        SharedPreferences preferences = Components.component.getPreferences();
        // Start on boot requires an accepted EULA first. isEulaAccepted also returns false for
        // null preferences, so the getBoolean below never runs on null.
        if (!isEulaAccepted(preferences)) {
            return false;
        }

        return preferences.getBoolean("startOnBoot", false);
    }

    public static void clearStartOnBoot() {
        SharedPreferences preferences = Components.component.getPreferences();
        if (preferences == null)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        // loadSettings writes true again on its next run, so this cleared flag lasts only until
        // then.
        editor.putBoolean("startOnBoot", false);
        editor.commit();
    }

    public static boolean needsEula() {
        return !isEulaAccepted(Components.component.getPreferences());
    }

    private static int getEulaVersion(SharedPreferences preferences) {
        // Returns the raw stored value, or 0 when it is unset or preferences are null.
        // isEulaAccepted, by contrast, only tests for 1.
        if (preferences == null)
            return 0;
        return preferences.getInt("eula", 0);
    }

    public static void registerProcess() {
    }

    private static boolean matchesPattern(@Nullable String key, @Nullable String keyPattern,
            boolean defaultValue) {
        boolean res = defaultValue;
        // A null or empty key, or a null pattern, returns the default without trying to match.
        if (key == null || key.isEmpty() || keyPattern == null)
            return res;
        try {
            // String.matches needs the whole key to match. For example, pattern "abc" fails on key
            // "abc:x", while "abc.*" matches it.
            if (key.matches(keyPattern)) {
                res = true;
            }
        } catch (Exception e) {
            Log2.verbose(logTag, "Error getting option " + key, e);
        }
        return res;
    }

    private static Map<String, String> getMap(String key, Map<String, String> defaultValue) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null) {
            return defaultValue;
        }
        // The default is also returned when the key is absent from the fetched config.
        return config.getMap(key, defaultValue);
    }

    private static String getString(String key, String defaultValue) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null) {
            return defaultValue;
        }
        return config.getString(key, defaultValue);
    }

    // Config arrays hold a pattern followed by its value; returns the index of the value
    private static int indexOfMatch(@Nullable JSONArray array, String key) {
        if (array == null) {
            return -1;
        }
        int index = 0;
        try {
            // Each element except the last is tried as a pattern, in order. Example: with
            // ["^abc.*", "u1", ".*", "u2"] and key "xyz:1", index 0 fails, index 1 tries "u1" as a
            // pattern and fails, and index 2 matches. So 3 is returned and the value is "u2". An
            // empty or one-element array gives a count of 0 or less and returns -1.
            int count = array.length() - 1;
            while (index < count) {
                if (matchesPattern(key, array.getString(index), false)) {
                    return index + 1;
                }
                index++;
            }
        } catch (JSONException e) {
            Log2.verbose(logTag, "Error getting index", e);
        }
        return -1;
    }

    public static ParseConfigManager getInstance()
    {

        // Resolves the manager through the component on each call, so Components.component must be
        // set. Every SessionState option getter depends on this.
        return Components.component.getConfigManager();
    }

    public SessionState init() {
        // Starts the config fetch and loads preferences, including the eula version and device
        // resave value, before anything reads them. syncInstallation later uses that eula version.
        fetchUser(null);
        Context context = Components.component.getContext();
        // The usage database is created first; the scheduler and live checks then load their
        // stored state.
        state.database = new UsageCollector(context);
        state.scheduler.loadState(context);
        state.liveChecks.loadExportDate();
        for (ValueStore valueStore : state.getRegistry().getAll()) {
            // Only stores implementing DatabaseAware get the component's database; the others are
            // left untouched.
            if (valueStore instanceof DatabaseAware) {
                ((DatabaseAware) valueStore).setDatabase(Components.component.getDatabase());
            }
        }
        // The device and installation are synced before the stores are refreshed and then reset.
        updateDevice();
        refreshStores(state);
        resetStores(state);
        Log2.debug(logTag, "Context initialized");
        // Set last and volatile, so a thread that sees isInitialized return true also sees the
        // fields set above.
        state.initialized = true;
        return state;
    }

    public boolean isDeviceResaveDue() {
        // Due when the configured interval is larger than the stored one. Example: a stored 0 with
        // no config value gives 4 > 0, so it is due. Once saveDeviceResave stores 4, it is not due
        // until config raises the interval.
        int deviceResaveInterval = getDeviceResaveInterval();
        return deviceResaveInterval > state.deviceResave;
    }

    public void fetchConfig() {
        long now = System.currentTimeMillis();
        // Throttled to one fetch per hour (3,600,000 ms). lastFetchTime is set before the fetch
        // returns, so calls made meanwhile are skipped too. Calls 30 minutes apart make one fetch;
        // a call 61 minutes later makes another.
        if (now - lastFetchTime < 1000 * 60 * 60) {
            return;
        }
        lastFetchTime = now;
        ParseConfig.getInBackground((config, e) -> {
            if (e == null) {
                Log2.debug(logTag, "Parse config fetched");
                // Only a successful fetch changes the update interval, read from
                // sdkMinUpdateInterval in the fetched config.
                state.updateInterval(config);
            } else {
                // Reset so that the next fetchConfig retries at once instead of waiting an hour.
                lastFetchTime = 0;
                Log2.verbose(logTag,"Parse config fetch failed", e);
            }
        });
    }

    public void updateDevice() {
        // createDevice builds a fresh device, but syncInstallation may swap it for the pinned one
        // when the two are equal.
        state.device = createDevice();
        syncInstallation(state);
    }

    public void enable() {
        // Sets paused, which exitIfNeeded reads to keep the process alive.
        state.paused = true;
    }

    public void disable() {
        // Clears paused, then exits the process if the SdkConfig is offline and the session is not
        // busy.
        state.paused = false;
        exitIfNeeded();
    }

    public List<VideoQuality> getVkontakteQualities(String key) {
        return getQualities(key, "vkontakteQuality", defaultVkontakteQualities);
    }

    public String getVkontakteUrl(String key) {
        String url = "https://m.vk.com/video570673537_456239017";
        JSONArray arr = getConfigArray("vkontakte");
        if (arr == null) {
            return url;
        }
        // The built-in URL is returned when config has no array or no pattern matches the key. A
        // matched index is at most length minus one, so it always points at an element.
        int index = indexOfMatch(arr, key);
        if (index >= 0) {
            return arr.optString(index, url);
        }
        return url;
    }

    public void saveDeviceResave() {
        int deviceResaveInterval = getDeviceResaveInterval();
        // Stores the current interval both in memory and in preferences, so isDeviceResaveDue
        // stays false until config raises it. This method assumes the preferences are present.
        state.deviceResave = deviceResaveInterval;
        SharedPreferences.Editor editor = Components.component.getPreferences().edit();
        editor.putInt("deviceResave", deviceResaveInterval);
        editor.commit();
    }

    public int getDeviceResaveInterval() {
        // A missing key reads as 0, which maps to 4. Any other value, including a negative one, is
        // returned as is.
        int val = ParseConfig.getCurrentConfig().getInt("deviceResave");
        return val == 0 ? 4 : val;
    }

    public String getYoutubeUrl(String key) {
        String url = "https://m.youtube.com/watch?v=PkkV1vLHUvQ";
        JSONArray arr = getConfigArray("youtube");
        if (arr == null) {
            return url;
        }
        int index = indexOfMatch(arr, key);
        // Same lookup as getVkontakteUrl, over the "youtube" array.
        if (index >= 0) {
            return arr.optString(index, url);
        }
        return url;
    }

    public List<VideoQuality> getYoutubeQualities(String key) {
        return getQualities(key, "youtubeQuality", defaultYoutubeQualities);
    }

    public int getLiteScannerUploadThreshold() {
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null) {
            // 100 is used both when there is no config and when the key is absent.
            return 100;
        }
        return config.getInt("liteScannerCountUploadThreshold", 100);
    }

    public String getVkontakteFormatPattern() {
        return getString("vkontakteFormatPattern", "\\.(\\d+)\\.mp4");
    }

    public Map<String, String> getVkontakteHeaders() {
        return getMap("vkontakteHeaders", defaultVkontakteHeaders);
    }

    public String getVkontakteStreamPattern() {
        return getString("vkontakteStreamPattern",
                "<source\\s+src=\"([^\"]+)\"");
    }

    public String getVkontakteUrlPattern() {
        return getString("vkontakteUrlPattern", "(.*)");
    }

    public String getWarmUpUrl() {
        return getString("warmUpUrl", "https://files.example/testfile/100kb.bin");
    }

    public String getYoutubeFormatPattern() {
        return getString("youtubeFormatPattern", "\"qualityLabel\":\"(.*?)p\"");
    }

    public Map<String, String> getYoutubeHeaders() {
        return getMap("youtubeHeaders", defaultYoutubeHeaders);
    }

    public String getYoutubeStreamPattern() {
        return getString("youtubeStreamPattern",
                "\\{\"itag\":.*?(\"url\".*?\"qualityLabel\":\".*?\")");
    }

    public String getYoutubeUrlPattern() {
        return getString("youtubeUrlPattern", "\"url\":\"(.*?)\"");
    }

    public int getBatteryInfoInterval() {
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null) {
            return 0;
        }
        return config.getInt("batteryInfoUploadIntervalSeconds", 0);
    }

    public void fetchUser(final GetCallback<ParseUser> callback) {
        // The config fetch and settings load run even without a logged-in user. With no current
        // user, the callback is never invoked.
        fetchConfig();
        loadSettings();
        ParseUser user = ParseHelper.getCurrentUser();
        if (user != null) {
            Log2.setUserIdentifier(user.getObjectId());
            user.fetchInBackground(callback);
        }
    }

    @SuppressWarnings("ExplicitCallToFinalize")
    public void exitApp() {
        // Runs pending finalizers, then System.exit ends the whole process, so nothing after this
        // call runs.
        System.runFinalization();
        System.exit(0);
    }

    public List<VideoQuality> getQualities(String key, String optionTag, List<VideoQuality> defaultValue)
    {
        // Falls back to the default when config has no array for optionTag, no pattern matches,
        // the matched value is not an array, or parsing yields no qualities. An empty key never
        // matches, because matchesPattern rejects it.
        JSONArray arr = getConfigArray(optionTag);
        if (arr == null) {
            return defaultValue;
        }
        int index = indexOfMatch(arr, key);
        JSONArray qArr = index >= 0 ? arr.optJSONArray(index) : null;
        if (qArr == null) {
            return defaultValue;
        }
        List<VideoQuality> vqArr = VideoQuality.fromJsonArray(qArr);
        return vqArr.size() != 0 ? vqArr : defaultValue;
    }

    public SessionState getState() {
        return state;
    }

    public DataField<?>[] getLiveFields(String key) {
        JSONArray arr = getConfigArray("liveFields");
        if (arr == null) {
            return liveFields;
        }
        int index = indexOfMatch(arr, key);
        // Unlike getQualities, an empty matched array is passed to DataField.fromNames rather than
        // replaced by the default.
        JSONArray qArr = index >= 0 ? arr.optJSONArray(index) : null;
        if (qArr == null) {
            return liveFields;
        }
        return DataField.fromNames(qArr);
    }

    private boolean isFilterDisabled(String key) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        // There is no default pattern here: with no config or no filterDisabledInclude value, the
        // result is false.
        return matchesPattern(key, config == null ? null : config.getString("filterDisabledInclude"), false);
    }

    private boolean isStatEnabled(String key) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        // When config lacks statInclude, a fixed built-in pattern is matched against the
        // package:operator key instead of returning false. isPingEnabled follows the same rule
        // with pingInclude.
        String pattern = config == null ? null : config.getString("statInclude");
        return matchesPattern(key, pattern == null ? "^2570" : pattern, false);
    }

    private boolean isPingEnabled(String key) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        String pattern = config == null ? null : config.getString("pingInclude");
        return matchesPattern(key, pattern == null ? "^2570" : pattern, false);
    }

    private boolean isSubscriberFiltered(@Nullable TextMeasurement subscriber) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        String pattern = config == null ? null : config.getString("subscriberInclude");
        // The subscriber's raw value is the key. Missing signal info or subscriber gives a null
        // key, and therefore false.
        return matchesPattern(subscriber != null ? subscriber.getRaw() : null,
                pattern == null ? "^2570" : pattern, false);
    }

    private void exitIfNeeded() {
        // Exits only when the SdkConfig reports offline and the session is neither busy nor
        // paused.
        if (store.isOffline() && !state.busy && !state.paused) {
            exitApp();
        }
    }

    private void loadSettings() {
        // Unlike the static helpers, this assumes the preferences are present. mapSignalLayer
        // defaults to true and deviceResave to 0.
        SharedPreferences settings = Components.component.getPreferences();
        state.eulaVersion = getEulaVersion(settings);
        state.mapSignalLayer = settings.getBoolean("mapSignalLayer", true);
        state.deviceResave = settings.getInt("deviceResave", 0);
        SharedPreferences.Editor e = settings.edit();
        // startOnBoot is written true on every load, overriding any earlier clearStartOnBoot.
        e.putBoolean("startOnBoot", true);
        e.commit();
    }

    public void syncInstallation(SessionState state)
    {
        Installation installation = state.getInstallation();

        // The installation always takes the current Parse user, refreshed on each sync.
        installation.setUser(state.getUser());
        // The pinned Device is the copy stored locally. When the freshly built device equals it,
        // the pinned copy is kept so that its objectId carries over.
        Device storedDevice = ParseHelper.loadPinnedObject("Device", Device.class);
        Device currentDevice = state.device != null ? state.device : createDevice();
        // Filled before the comparison, so the current device carries the SIM operator from live
        // SIM data when it had none.
        fillSimOperator(currentDevice);

        if (Device.equals(currentDevice, storedDevice)) {
            state.device = storedDevice;
        } else {
            state.device = currentDevice;
            installation.setDevice(currentDevice);
            ParseHelper.encodeAttachment(currentDevice);
        }

        Device device = state.device;
        // compareObjectIds can return null, which is treated as different, so the installation is
        // pointed at the device again.
        Boolean sameDevice = ParseHelper.compareObjectIds(installation.getDevice(), device);

        if (sameDevice == null || !sameDevice) {
            installation.setDevice(device);
        }
        // Ensure our device exists:
        if (device.getObjectId() == null) {
            // A device without an objectId is queued with saveEventually. Its attachment is
            // encoded only after that save succeeds.
            device.saveEventually().continueWithTask(task -> {
                if (task.isFaulted()) {
                    Log2.debug(logTag, "Device not saved",task.getError());
                } else {
                    Log2.debug(logTag, "Device saved");
                    ParseHelper.encodeAttachment(device);
                }
                return null;
            });
        }

        // The eula version here and the saved flag below come from the manager's own state field,
        // not the state argument; updateDevice passes that same object.
        if (installation.getEulaVersion() != this.state.eulaVersion) {
            installation.setEulaVersion(this.state.eulaVersion);
        }

        SdkConfig sdkConfig = Components.component.getSdkConfig();
        String sdkVersion = installation.getRfSdkVersion();
        // A null stored version never equals the config's version name, so it is simply
        // overwritten.
        if (!sdkConfig.getSdkVersionName().equals(sdkVersion)) {
            installation.setRfSdkVersion(sdkConfig.getSdkVersionName());
        }

        String language = Locale.getDefault().getLanguage();
        if (!language.equals(installation.getLanguage())) {
            installation.setLanguage(language);
        }

        // The installation is sent only when a field above changed it. Parse itself sets its
        // deviceType ("android") on each save, and refuses a put of that key.
        if (installation.isDirty()) {
            installation.saveEventually().continueWith(task -> {
                if (task.isFaulted()) {
                    Log2.debug(logTag, "Installation not saved", task.getError());
                } else {
                    Log2.debug(logTag, "Installation saved");
                    // Only ever set true, here. The field is volatile, so other threads reading
                    // isSaved see the update.
                    this.state.saved = true;
                }

                return null;
            });
        }

        reset();
    }

    private boolean fillSimOperator(@Nullable Device device)
    {
        if (device == null)
            return false;

        // Fills only a missing or empty SIM operator, and only from non-empty live SIM data.
        // Returns true only when it wrote a value.
        String networkOperator = device.getSimOperator();
        if (networkOperator == null || networkOperator.isEmpty()) {
            SimDataSignal.SimData data = Components.component.getSignals().SIM_DATA.getValue().getValue();
            if (data != null && data.simOperator != null && !data.simOperator.isEmpty()) {
                device.setSimOperator(data.simOperator);
                return true;
            }
        }
        return false;
    }

    private void refreshStores(SessionState sessionState) {
        // Null entries in the registry are skipped. init calls refresh on every store before any
        // reset.
        for (ValueStore valueStore : sessionState.getRegistry().getAll()) {
            if (valueStore != null) {
                valueStore.refresh();
            }
        }
    }

    private void resetStores(SessionState sessionState) {
        // Also skips null entries. This runs after refreshStores in init.
        for (ValueStore valueStore : sessionState.getRegistry().getAll()) {
            if (valueStore != null) {
                valueStore.reset();
            }
        }
    }

    private Device createDevice() {
        Context context = Components.component.getContext();
        SimDataSignal.SimData simData = Components.component.getSignals().SIM_DATA.getValue().getValue();
        // Passes the live SIM data, the signal info and the subscriber-filter flag to ParseHelper.
        // getSignalInfo may be null when no signal snapshot exists.
        return ParseHelper.createDevice(context,
                state.getInstallation(),
                simData,
                state.getSignalInfo(),
                state.isSubscriberFiltered());
    }

    private void reset() {

    }

    /**
     * Holds the per-session objects (check registry, live checks, scheduler, upload queue, usage
     * database) and flags. Its option getters resolve through the ParseConfigManager singleton
     * using the package:operator key.
     */
    public static class SessionState {

        private final MeasurementQueue liveChecks;
        private final AccessFlag accessFlags;

        public ParseUser getUser() {
            // Reads the current user on each call rather than keeping a copy.
            return ParseHelper.getCurrentUser();
        }
        private final UsageScheduler scheduler;
        private final TrafficProvider uploadQueue;
        /**
         * init walks this registry to wire the database into the stores and to refresh and reset
         * every store.
         */
        private final Registry checkRegistry = new MapRegistry();
        /**
         * Null until init creates the UsageCollector.
         */
        private UsageSource database;
        private boolean busy;
        public boolean isFilterDisabled() {
            return ParseConfigManager.getInstance()
                    .isFilterDisabled(getKey());
        }

        public boolean isStatEnabled() {
            return ParseConfigManager.getInstance()
                    .isStatEnabled(getKey());
        }

        public boolean isPingEnabled() {
            return ParseConfigManager.getInstance()
                    .isPingEnabled(getKey());
        }

        public TrafficProvider getUploadQueue() {
            return uploadQueue;
        }

        public MeasurementQueue getLiveChecks() {
            return liveChecks;
        }

        public boolean isInitialized() {
            return initialized;
        }

        private volatile boolean initialized = false;

        public boolean isSaved() {
            return saved;
        }

        public boolean isExportEnabled() {
            return enabled;
        }

        /**
         * Drops the logged-out user from the installation, so the server no longer ties this
         * installation to them.
         */
        public void clear() {
            Installation installation = getInstallation();
            installation.setUser(null);
            installation.saveEventually();
        }

        private volatile boolean saved = false;
        /**
         * Holds the value read from sdkMinUpdateInterval, or 1000 until a config fetch succeeds.
         */
        private int configIntervalSeconds;
        private boolean active;
        /**
         * Starts true and is not changed in this class, so isExportEnabled returns true.
         */
        private boolean enabled = true;
        private boolean paused;
        /**
         * Null until updateDevice runs in init. syncInstallation may replace it with the pinned
         * copy.
         */
        private Device device = null;
        /**
         * Holds the last device-resave interval stored; isDeviceResaveDue compares the config
         * value against it.
         */
        private int deviceResave = 0;
        private int eulaVersion;
        private boolean mapSignalLayer;

        public Registry getRegistry() {
            return checkRegistry;
        }

        public UsageScheduler getScheduler() {
            return scheduler;
        }

        public UsageSource getDatabase() { return database; }

        private SessionState() {
            // Registers each record type's factory, then the live-check queue, which is also kept
            // in liveChecks for direct access.
            checkRegistry.register(Download.createFactory());
            checkRegistry.register(Upload.createFactory());
            checkRegistry.register(Report.createFactory());
            checkRegistry.register(Latency.createFactory());
            checkRegistry.register(Composite.createFactory());
            checkRegistry.register(WarmUp.createFactory());
            checkRegistry.register(Streaming.createFactory());
            checkRegistry.register(Youtube.createFactory());
            checkRegistry.register(Vkontakte.createFactory());
            checkRegistry.register(AppUsage.createFactory());
            checkRegistry.register(Measurement.createFactory());
            checkRegistry.register(Attachment.createFactory());
            checkRegistry.register(MapImage.createFactory());
            checkRegistry.register(ParseCellFile.createFactory());
            liveChecks = new MeasurementQueue();
            checkRegistry.register(liveChecks);

            accessFlags = new AccessFlags();
            scheduler = new UsageScheduler(this);
            uploadQueue = new TrafficProvider();
            busy = false;
            paused = false;
            active = true;
            // Same value as the fallback in readMinUpdateInterval, so the interval reads the same
            // before any fetch as without one.
            configIntervalSeconds = 1000;
        }

        private String getKey()
        {
            // The key takes the form "prefix:operator". Example: prefix "abc" and no signal give
            // "abc:", because getNetworkOperator returns "" in that case.
            return Components.component.getSdkConfig().getPackageName() + ":" + getNetworkOperator();
        }

        @Nullable
        private TelephonyState getSignalInfo()
        {
            SignalSnapshot sigState = Components.component.getSignalMonitor().getCollector();
            // Null when the signal monitor has no collector yet. Callers turn that into an empty
            // operator or a null subscriber.
            return sigState == null ? null : sigState.getNetwork();
        }

        private String getNetworkOperator()
        {
            // Each missing step yields "", so getKey never contains the text "null".
            TelephonyState signalInfo = getSignalInfo();
            if (signalInfo == null)
                return "";
            Measurement2 op = signalInfo.getNetworkOperator();
            if (op == null)
                return "";
            String val = (String) op.getRaw();
            if (val == null)
                return "";
            return val;
        }

        public boolean isSubscriberFiltered()
        {
            return ParseConfigManager.getInstance()
                    .isSubscriberFiltered(getSubscriberSource());
        }

        @Nullable
        private TextMeasurement getSubscriberSource() {
            TelephonyState signalInfo = getSignalInfo();
            return signalInfo == null ? null : signalInfo.getSubscriberId();
        }

        public DataField<?>[] getLiveFields() {
            // The key follows the current network operator, so the result can change between calls
            // after a network switch.
            return ParseConfigManager.getInstance().getLiveFields(getKey());
        }

        public int getConfigIntervalSeconds() {
            return configIntervalSeconds;
        }

        public Installation getInstallation()
        {
            return ParseHelper.getCurrentInstallation();
        }

        public Device getDevice() {
            return device;
        }

        public String getVkontakteFormatPattern() {
            return ParseConfigManager.getInstance().getVkontakteFormatPattern();
        }

        public Map<String, String> getVkontakteHeaders() {
            return ParseConfigManager.getInstance().getVkontakteHeaders();
        }

        public String getVkontakteUrl()
        {
            return ParseConfigManager.getInstance().getVkontakteUrl(getKey());
        }

        public List<VideoQuality> getVkontakteQualities() {
            return ParseConfigManager.getInstance().getVkontakteQualities(getKey());
        }

        public String getVkontakteStreamPattern() {
            return ParseConfigManager.getInstance().getVkontakteStreamPattern();
        }

        public String getVkontakteUrlPattern() {
            return ParseConfigManager.getInstance().getVkontakteUrlPattern();
        }

        public String getWarmUpUrl() {
            return ParseConfigManager.getInstance().getWarmUpUrl();
        }

        public String getYoutubeFormatPattern() {
            return ParseConfigManager.getInstance().getYoutubeFormatPattern();
        }

        public Map<String, String> getYoutubeHeaders() {
            return ParseConfigManager.getInstance().getYoutubeHeaders();
        }

        public String getYoutubeStreamPattern() {
            return ParseConfigManager.getInstance().getYoutubeStreamPattern();
        }

        public String getYoutubeUrlPattern() {
            return ParseConfigManager.getInstance().getYoutubeUrlPattern();
        }

        public String getYoutubeUrl() {
            return ParseConfigManager.getInstance().getYoutubeUrl(getKey());
        }

        public List<VideoQuality> getYoutubeQualities() {
            return ParseConfigManager.getInstance().getYoutubeQualities(getKey());
        }

        private void updateInterval(ParseConfig config) {
            configIntervalSeconds = readMinUpdateInterval(config);
        }

        private int readMinUpdateInterval(ParseConfig config) {
            // Both a null config and a config without the key give 1000.
            return config == null ? 1000 : config.getInt("sdkMinUpdateInterval", 1000);
        }
    }
}
