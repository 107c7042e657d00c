/*
 * Prepares measurement tests, and the stored records they produce, for one app session. The
 * configure methods fill Download, Upload, Latency, Youtube, Vkontakte and Streaming tests with
 * size, time and thread limits. For download and upload, the limits are scaled from the link speed
 * when the device is off Wi-Fi and the signal store reports a network type. The create methods
 * stamp new records with the current installation id, and some also with the user and device.
 * Tests are built through a params creator layered over one shared standard creator that holds
 * this configurator, and pro runs wrap the chosen type in a composite test.
 */
package app.config;

import app.battery.signal.BatteryInfo;
import app.di.ParseConfigManager;
import connection.ConnectionKind;
import app.registry.ParseHelper;
import net.dalvetix.TestResult;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.rfcore.parse.Indoor;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.ParseBatteryInfo;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.cellfile.ParseCellFile;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.parse.check.template.creator.AbstractTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.DefaultTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.JsonTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.ParamsTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.StandardTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class TestConfigurator {
  private final ParseConfigManager settings;
  private final SignalMonitor signals;
  private final SignalStore signalStore;
  private final TestCreator<BaseParseTest<? extends TestResult>> testCreator;
  /**
   * Starts true and nothing in this class changes it, so download and upload begin with four
   * threads unless threadsFor lowers them.
   */
  private boolean multiThread = true;

  @Inject
  public TestConfigurator(ParseConfigManager settings, SignalMonitor signals, SignalStore signalStore) {
    this.settings = settings;
    this.signals = signals;
    this.signalStore = signalStore;
    // Built after the three fields are set, so the standard creator receives a configurator whose
    // collaborators are already in place; every params creator made later wraps this one instance.
    testCreator = new StandardTestCreator(this, new DefaultTestCreator());
  }

  /**
   * The state only decides the null case, which counts as not on Wi-Fi; the connection type itself
   * is read from the signal monitor's collector.
   */
  private boolean isOnWifi(ParseConfigManager.SessionState state) {
    if (state == null)
      return false;
    return signals.getCollector().getNetwork().getConnectionType().getValue() == ConnectionKind.WIFI;
  }

  // Several threads are used only on fast links
  private int threadsFor(int kbps) {
    // The cut-off is 3 * 10000 * 1.25 = 37,500 kbps: 20,000 kbps gives one thread and 50,000 gives
    // four, while with multithreading off the answer is always one.
    if (!isMultiThread())
      return 1;
    if (kbps < 3 * 10000 * 1.25)
      return 1;
    return 4;
  }

  public Download configureDownload(Download test) {

    // Wi-Fi defaults are 512,000,000 bytes, 1,024-byte chunks and four threads when multithreading
    // is on; they stay only if the device is on Wi-Fi or no network type is known.
    int maxBytes = 512000000;
    int chunk = 1024;
    int threadCount = multiThread ? 4 : 1;
    ParseConfigManager.SessionState state = settings.getState();
    if (!isOnWifi(state)) {
      NetworkType2 networkType = currentNetworkType(state);
      if (networkType != null) {
        // This cap survives only when the downlink speed is zero or negative, since limitBytes
        // otherwise replaces it. Example: 20,000 kbps gives 125,000 times 10, so 1,250,000 bytes,
        // a 125,000-byte prepare phase and one thread.
        maxBytes = 10240000;
        maxBytes = limitBytes(networkType.downlinkKbps, maxBytes, 10);
        chunk = defaultChunk(networkType.downlinkKbps);
        threadCount = threadsFor(networkType.downlinkKbps);
      }
    }
    test.setTestMaxBytes(maxBytes);
    // The prepare phase may move a tenth of the test's byte budget.
    test.setPrepareMaxBytes(maxBytes / 10);
    test.setPrepareMaxTime(1_000_000);
    test.setTestMaxTime(10_000_000);
    test.setChunk(chunk);
    test.setFile("/tests/download/100M");
    test.setThreadCount(threadCount);
    return test;
  }

  /**
   * Every created record carries the current installation id; indoor, script and battery records
   * also take the user, and indoor and battery records take the session's device.
   */
  public MapImage createMapImage() {
    MapImage mapImage = ParseHelper.createMapImage();
    mapImage.setInstallationId(ParseHelper.getCurrentInstallation().getInstallationId());
    return mapImage;
  }

  public Script createScript() {
    Script script = new Script();
    script.setInstallationId(ParseHelper.getCurrentInstallation().getInstallationId());
    script.setUser(ParseHelper.getCurrentUser());
    return script;
  }

  public boolean isMultiThread() {
    return multiThread;
  }

  public Indoor createIndoor() {
    Indoor test = new Indoor();
    test.setInstallationId(ParseHelper.getCurrentInstallation().getInstallationId());
    test.setDevice(settings.getState().getDevice());
    test.setUser(ParseHelper.getCurrentUser());
    return test;
  }

  public ParseCellFile createCellFile() {
    ParseCellFile cellFile = ParseHelper.createCellFile();
    cellFile.setInstallationId(ParseHelper.getCurrentInstallation().getInstallationId());
    return cellFile;
  }

  public Latency configureLatency(Latency test) {
    // Twenty probes with step 100, step timeout 3,000 and overall timeout 60,000, the same
    // whatever the network.
    test.setCount(20);
    test.setStepTime(100);
    test.setStepTimeout(3_000);
    test.setTimeout(60_000);
    return test;
  }

  /**
   * Follows the same scheme as configureDownload but is driven by the uplink speed, with a
   * 5,120,000-byte cellular cap when the speed is not positive.
   */
  public Upload configureUpload(Upload test) {
    int maxBytes = 512000000;
    int chunk = 1024;
    int threadCount = multiThread ? 4 : 1;
    test.setThreadCount(multiThread ? 4 : 1);
    ParseConfigManager.SessionState state = settings.getState();
    if (!isOnWifi(state)) {
      NetworkType2 networkType = currentNetworkType(state);
      if (networkType != null) {
        maxBytes = 5120000;
        maxBytes = limitBytes(networkType.uplinkKbps, maxBytes, 10);
        chunk = defaultChunk(networkType.uplinkKbps);
        threadCount = threadsFor(networkType.uplinkKbps);
      }
    }
    test.setTestMaxBytes(maxBytes);
    test.setPrepareMaxBytes(maxBytes / 10);
    test.setPrepareMaxTime(1_000_000);
    test.setTestMaxTime(10_000_000);
    test.setChunk(chunk);
    // The upload body length follows the byte budget, so a 30,000 kbps uplink posts 1,250,000
    // bytes.
    test.setPostLength(maxBytes);
    test.setThreadCount(threadCount);
    return test;
  }

  private NetworkType2 currentNetworkType(ParseConfigManager.SessionState state) {
    // The cast assumes the store's network-type entry holds a NetworkType2. A null entry turns
    // off the cellular limits.
    return (NetworkType2) signalStore.NETWORK_TYPE.getValue().getValue();
  }

  /**
   * A non-positive speed keeps the caller's cap; a positive speed ignores it and returns the
   * rounded-up step times the multiplier, which can exceed the cap. For example, 500,000 kbps
   * gives 1,250,000 × 10 = 12,500,000 bytes, and the largest result, 125,000,000 × 10, still fits
   * in an int.
   */
  private int limitBytes(int limitKbps, int maxBytes, int limitMultiplier) {
    if (limitKbps <= 0)
      return maxBytes;
    return minBytesFor(limitKbps) * limitMultiplier;
  }

  public Youtube configureYoutube(Youtube youtube, boolean pro) {
    // The session state is read without a null check, so a null state throws NullPointerException
    // here, unlike the download and upload paths; URL, headers, patterns and qualities all come
    // from it.
    ParseConfigManager.SessionState state = settings.getState();
    youtube.setUrl(state.getYoutubeUrl());
    youtube.setHeaders(state.getYoutubeHeaders());
    youtube.setStreamPattern(state.getYoutubeStreamPattern());
    youtube.setFormatPattern(state.getYoutubeFormatPattern());
    youtube.setUrlPatternPattern(state.getYoutubeUrlPattern());
    youtube.setRequestedVideoQualities(state.getYoutubeQualities());
    youtube.setPlaybackMaxTime(20000L);
    youtube.setPro(pro);
    return youtube;
  }

  public Vkontakte configureVkontakte(Vkontakte vkontakte, boolean pro) {
    ParseConfigManager.SessionState state = settings.getState();
    vkontakte.setUrl(state.getVkontakteUrl());
    vkontakte.setHeaders(state.getVkontakteHeaders());
    vkontakte.setStreamPattern(state.getVkontakteStreamPattern());
    vkontakte.setFormatPattern(state.getVkontakteFormatPattern());
    vkontakte.setUrlPatternPattern(state.getVkontakteUrlPattern());
    vkontakte.setRequestedVideoQualities(state.getVkontakteQualities());
    vkontakte.setPlaybackMaxTime(20000L);
    vkontakte.setPro(pro);
    return vkontakte;
  }

  public Streaming configureStreaming(Streaming test, boolean pro) {
    test.setPlaybackMaxTime(20_000);
    // Pro runs allow 5 * 60,000 = 300,000 for preparing and buffering, while other runs get
    // 20,000, the same as playback.
    test.setPreparingMaxTime(pro ? 5 * 60_000 : 20_000);
    test.setBufferingMaxTime(pro ? 5 * 60_000 : 20_000);
    // The session's traffic counters; without them the tester never reports ready.
    test.setNetworkStats(settings.getState().getUploadQueue());
    return test;
  }

  public ParseBatteryInfo createBatteryInfo(BatteryInfo info) {
    return ParseBatteryInfo.from(info, ParseHelper.getCurrentInstallation().getInstallationId(),
                                 settings.getState().getDevice(), ParseHelper.getCurrentUser());
  }

  public Attachment createAttachment() {
    Attachment attachment = ParseHelper.createAttachment();
    attachment.setInstallationId(ParseHelper.getCurrentInstallation().getInstallationId());
    return attachment;
  }

  public BaseParseTest<? extends TestResult> createTest(TestType type, TestParams params, boolean pro) {
    // Each call builds a fresh params creator over the shared standard creator. A non-pro call
    // returns a single test of the requested type, and a pro call returns a composite whose
    // children are all requested as that type.
    TestCreator<BaseParseTest<? extends TestResult>> creator = createTestCreator(params);
    if (!pro) {
      return creator.create(type);
    }
    return createComposite(creator, type, creator);
  }

  public TestCreator<BaseParseTest<? extends TestResult>> createTestCreator(TestParams params) {
    return new ParamsTestCreator<>(params, testCreator);
  }

  public BaseParseTest<? extends TestResult> createTestFromJson(JSONObject json, TestParams params,
                                                                boolean pro) {
    TestCreator<BaseParseTest<? extends TestResult>> creator = createTestCreator(params);
    // The JSON creator sits on top of the params creator and is asked for UNKNOWN; in pro mode the
    // params creator builds the composite and the JSON creator builds each child.
    JsonTestCreator jsonTestCreator = new JsonTestCreator(json, creator);
    if (!pro) {
      return jsonTestCreator.create(TestType.UNKNOWN);
    }
    return createComposite(creator, TestType.UNKNOWN, jsonTestCreator);
  }

  public BaseParseTest<? extends TestResult> createComposite(
          final TestCreator<BaseParseTest<? extends TestResult>> creator,
          final TestType type,
          TestCreator<BaseParseTest<? extends TestResult>> delegate) {
    // The cast requires the creator to return a Composite for the COMPOSITE type; anything else
    // throws ClassCastException.
    Composite composite = (Composite) creator.create(TestType.COMPOSITE);
    // The provider answers the same type for every index, so each child of the composite is
    // requested as that type and built by delegate.
    composite.setTestProvider(new AbstractTestCreator<BaseParseTest<? extends TestResult>>() {
      @Override
      protected TestType typeAt(int index) {
        return type;
      }
    });
    composite.setTestCreator(delegate);
    return composite;
  }

  // Rounds the speed up to the next step of a tenfold scale
  private int minBytesFor(int kbps) {
    // Bounds are strict: 124,999 kbps gives 125,000, 125,000 kbps gives 1,250,000, and anything
    // from 12,500,000 up gives 125,000,000.
    if (kbps < 125_000) {
      return 125_000;
    } else if (kbps < 1250_000) {
      return 1250_000;
    } else if (kbps < 12500_000) {
      return 12500_000;
    }
    return 125000000;
  }

  private int defaultChunk(int kbps) {
    // Returns 1,024 whatever the speed, so cellular runs use the same chunk as Wi-Fi runs.
    return 1024;
  }
}
