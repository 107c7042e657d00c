/*
 * Declares the speed-test contract: LiveData streams for eligibility, current status, results,
 * history, scheduler state, scripts, map images and indoor history, alongside calls that start or
 * stop a test and asynchronous bolts Tasks that save attachments, tags, scripts and map images.
 * Nested final-field classes carry data out: TestStatus wraps an ITest with its TestEvent,
 * TestState, numeric progress values and a TestResult, and TestQuality scores a result per
 * category through getQuality. The indoor prepare, start, add-pinpoint, finish and save methods
 * each declare ReasonedException for failures that carry a Reason.
 */
package pl.rendator.sdk.v2;

import androidx.lifecycle.LiveData;

import bolts.Task;

import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;

public interface ISpeedtestManager {

    /**
     * States a scheduler reports through getTestSchedulerState; the two WAITING values separate a
     * timer wait from a location-change wait.
     */
    enum TestSchedulerState {
        /**
         * Scheduler was created.
         */
        NEW,

        /**
         * Scheduler was initialized.
         */
        INITIALIZED,

        /**
         * Scheduler was started.
         */
        STARTED,

        /**
         * Scheduler is waiting for its timer.
         */
        WAITING_FOR_TIMER,

        /**
         * Scheduler is waiting for a location change.
         */
        WAITING_FOR_LOCATION,

        /**
         * Scheduler is running a test.
         */
        RUNNING
    }

    /**
     * Event kinds carried in TestStatus.testEvent; CANCEL, unlike the others, asks that the
     * current test be stopped rather than reporting a step.
     */
    enum TestEvent {
        UNKNOWN,

        /**
         * Speed test has been started.
         */
        STARTED,

        /**
         * Progress was made - either partial results or progress.
         */
        PROGRESS,

        /**
         * Speed test has been finished.
         */
        FINISHED,

        /**
         * All tests have been finished.
         */
        ALL_TESTS_DONE,

        /**
         * Current Test should be stopped.
         */
        CANCEL
    }

    /**
     * Lifecycle of a single test as carried in TestStatus.testState, separate from the
     * scheduler-wide TestSchedulerState.
     */
    enum TestState {
        UNKNOWN, NEW,STARTED, FINISHED
    }

    /**
     * Script identified by id, with its content as a JSONObject; returned by getScripts and
     * saveScript, and passed to indoorPrepare.
     */
    interface IScript {
        String getId();

        JSONObject getScript();
    }

    /**
     * Handle returned by run and saveTags and carried in TestStatus, pairing an id with its
     * TestType.
     */
    interface ITest {
        String getId();

        TestType getTestType();
    }

    /**
     * Result of saveAttachment and saveL3Attachment: the stored attachment's id and URL.
     */
    interface IAttachment {
        String getId();

        String getUrl();
    }

    /**
     * Outcome of a test. Ping, download and upload each hold a boxed Double that may be null, plus
     * their own error flag.
     */
    class TestResult {
        public final Double ping;
        public final boolean pingError;

        public final Double download;
        public final boolean downloadError;
        public final Double upload;
        public final boolean uploadError;

        /**
         * isError and errorReasons are stored as passed; the constructor does not derive them from
         * the per-phase flags, so callers must keep them consistent.
         */
        public final boolean isError;
        /**
         * Stored by reference, not copied, so later changes to the passed EnumSet show through
         * this field.
         */
        public final EnumSet<Reason> errorReasons;

        public final String description;
        public final String targetName;
        public final String targetAddress;


        public TestResult(Double ping, boolean pingError, Double download, boolean downloadError, Double upload, boolean uploadError, boolean isError, EnumSet<Reason> errorReasons, String description, String targetName, String targetAddress) {
            this.ping = ping;
            this.pingError = pingError;
            this.download = download;
            this.downloadError = downloadError;
            this.upload = upload;
            this.uploadError = uploadError;
            this.isError = isError;
            this.errorReasons = errorReasons;
            this.description = description;
            this.targetName = targetName;
            this.targetAddress = targetAddress;
        }

        /**
         * Leaves out description, targetName and targetAddress, so two results differing only in
         * those print identically.
         */
        @Override
        public String toString() {
            return "TestResult{" +
                "ping=" + ping +
                ", pingError=" + pingError +
                ", download=" + download +
                ", downloadError=" + downloadError +
                ", upload=" + upload +
                ", uploadError=" + uploadError +
                ", isError=" + isError +
                ", errorReasons=" + errorReasons +
                '}';
        }
    }

    /**
     * Snapshot published through getCurrent, bundling the test, its event and state, nullable
     * boxed Double readings, and a TestResult.
     */
    class TestStatus {
        public final ITest test;
        public final TestEvent testEvent;
        public final TestState testState;
        public final Double value;
        public final Double valueMax;
        public final Double progress;
        public final Double overallProgress;
        public final TestResult testResult;

        public TestStatus(ITest test,
                          TestEvent testEvent,
                          TestState testState,
                          Double value,
                          Double valueMax,
                          Double progress,
                          Double overallProgress,
                          TestResult testResult) {
            this.test = test;
            this.testEvent = testEvent;
            this.testState = testState;
            this.value = value;
            this.valueMax = valueMax;
            this.progress = progress;
            this.overallProgress = overallProgress;
            this.testResult = testResult;
        }

        /**
         * Omits overallProgress, so it never appears in the printed status string.
         */
        @Override
        public String toString() {
            return "TestStatus{" +
                "test=" + test +
                ", testEvent=" + testEvent +
                ", testState=" + testState +
                ", value=" + value +
                ", valueMax=" + valueMax +
                ", progress=" + progress +
                ", testResult=" + testResult +
                '}';
        }
    }


    /**
     * Scores produced by getQuality from a TestResult, one plain int per category field; the
     * constructor does not check their range.
     */
    class TestQuality {
        public final int www;
        public final int videoHd;
        public final int videoSd;
        public final int hdVideoCall;
        public final int voip;
        public final int realtimeGame;
        public final int game;

        public TestQuality(int www, int videoHd, int videoSd, int hdVideoCall, int voip, int realtimeGame, int game) {
            this.www = www;
            this.videoHd = videoHd;
            this.videoSd = videoSd;
            this.hdVideoCall = hdVideoCall;
            this.voip = voip;
            this.realtimeGame = realtimeGame;
            this.game = game;
        }

        @Override
        public String toString() {
            return "TestQuality{" +
                "www=" + www +
                ", videoHd=" + videoHd +
                ", videoSd=" + videoSd +
                ", hdVideoCall=" + hdVideoCall +
                ", voip=" + voip +
                ", realtimeGame=" + realtimeGame +
                ", game=" + game +
                '}';
        }
    }

    /**
     * Indoor session returned by indoorPrepare and the later indoor calls: identity, tags, the
     * script and map image used, and the pins and paths.
     */
    interface IIndoorMeasurement {
        String getId();

        String getTags();

        String getProject();

        String getLocation();

        Date getStartTime();

        IScript getScript();

        IMapImage getMapImage();

        /**
         * Iterators rather than lists, so callers walk pins and paths in sequence and cannot index
         * or size them directly.
         */
        Iterator<IPin> getPins();

        Iterator<IPath> getPaths();
    }

    interface IMapImage {

        String getId();

        String getName();

        String getUrl();

        int getWidth();

        int getHeight();

        Date getLastUsed();
    }

    interface IPath {

        String getId();

        int getStartX();

        int getStartY();

        int getEndX();

        int getEndY();

        String getStartColor();

        String getEndColor();
    }

    /**
     * Point at integer x and y, the same form indoorAddPinpoint takes, with a test type held as a
     * String rather than a TestType.
     */
    interface IPin {

        String getId();

        String getDescription();

        String getType();

        String getTestType();

        int getX();

        int getY();

        boolean getSuccess();
    }

    /**
     * History entry from getHistory; startTime and startInfo are stored by reference as given.
     */
    class TestInfo {
        public final String id;
        public final TestType testType;
        public final Date startTime;
        public final String result;
        public final JSONObject startInfo;

        public TestInfo(String id, TestType testType, Date startTime, String result, JSONObject startInfo) {
            this.id = id;
            this.testType = testType;
            this.startTime = startTime;
            this.result = result;
            this.startInfo = startInfo;
        }
    }

    /**
     * Emits a set of Reasons rather than a single flag, so several Reasons can be reported
     * together.
     */
    LiveData<EnumSet<Reason>> shouldRun();

    LiveData<TestStatus> getCurrent();

    LiveData<List<TestInfo>> getHistory();

    LiveData<TestResult> getResult();

    LiveData<Boolean> canRun();

    /**
     * Returns an indication about being in a speedtest loop.
     *
     * @return true if speedtest loop is running
     */
    LiveData<Boolean> isTestSchedulerStarted();

    LiveData<TestSchedulerState> getTestSchedulerState();

    LiveData<List<IScript>> getScripts();

    /**
     * Returns a history of speed tests.
     */
    LiveData<List<SpeedTestResult>> getSpeedTestHistory();


    /**
     * Synchronous, unlike the LiveData and Task lookups here: it turns the given TestResult into a
     * TestQuality directly.
     */
    TestQuality getQuality(TestResult result);

    /**
     * Returns an ITest handle whose id and type match the ITest carried in later TestStatus
     * values.
     */
    ITest run();

    ITest run(JSONObject accessInfo, TestParams params, boolean startImmediately);

    void stop();

    /**
     * The four save overloads differ in keying the attachment by TestParams or by an accessInfoId
     * string, and in the extra isThumbnail flag.
     */
    Task<IAttachment> saveAttachment(String attachmentType, String attachmentPath, TestParams testParams);

    Task<IAttachment> saveAttachment(String attachmentType, String attachmentPath, TestParams testParams, boolean isThumbnail);

    Task<IAttachment> saveL3Attachment(String attachmentType, String attachmentPath, String accessInfoId);

    Task<IAttachment> saveL3Attachment(String attachmentType, String attachmentPath, String accessInfoId, boolean isThumbnail);

    /**
     * Declares ReasonedException and also returns a Task, so callers need a try block as well as
     * Task error handling.
     */
    Task<ITest> saveTags(ITest test, TestParams params) throws ReasonedException;

    /**
     * Width and height are passed separately from the map image's own getWidth and getHeight.
     */
    IIndoorMeasurement indoorPrepare(
            IMapImage map,
            IScript script,
            TestParams params,
            int width,
            int height) throws ReasonedException;

    IIndoorMeasurement indoorStart(IIndoorMeasurement measurement) throws ReasonedException;

    /**
     * Can fail immediately with ReasonedException or later through the returned Task.
     */
    Task<IIndoorMeasurement> indoorSave() throws ReasonedException;

    IIndoorMeasurement indoorFinish() throws ReasonedException;

    /**
     * Returns an IIndoorMeasurement after each pinpoint rather than void.
     */
    IIndoorMeasurement indoorAddPinpoint(int x, int y) throws ReasonedException;

    LiveData<List<IIndoorMeasurement>> indoorHistory();

    Task<IScript> saveScript(IScript script, JSONObject params);

    Task<IMapImage> createMapImage(String imagePath, int width, int height);

    Task<IMapImage> createMapImage(String imagePath, int width, int height, String imageName);

    Task<Void> renameMapImage(String id, String newName);

    LiveData<List<IMapImage>> getMapImages();

    /**
     * Plain boolean, unlike the LiveData getters, so it reflects state only at the moment of the
     * call.
     */
    boolean isRunning();
}
