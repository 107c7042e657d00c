/*
 * Implements ISpeedtestManager by delegating to a test runner, an IndoorManager, a script store, a
 * user session and a history repository, and by exposing their state as LiveData. Progress events
 * from the check source pass through createTestStatusLive into TestStatus values. The active test
 * from a TestResultsViewModel becomes TestResult values, and both paths reuse buildTestResult,
 * describeTest and the state and event mappers. A DONE event reloads both history lists, which
 * also load on demand from getHistory and getSpeedTestHistory. Attachment saving turns a file path
 * into a Parse attachment and reports a failed save as a SAVE_FAILED ReasonedException.
 */
package app.di4;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

import app.config.TestConfigurator;
import app.config2.LogConfig;
import app.di.ParseConfigManager;
import app.livedata.LiveDataTransformations;
import app.logging.Log2;
import app.measurement.AttachmentAdapter;
import app.measurement.IndoorManager;
import app.parse.UserSessionManager;
import app.registry.ParseHelper;
import app.script.ScriptRepository;
import check.state.FilteredParseCheckSource;
import check.state.ParseCheckSource;
import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.rfcore.parse.check.BaseMultiTest;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.RunStatus;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.WarmUp;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.SpeedTestResult;
import scoring.GradedValue;
import scoring.ResultGrader;
import scoring.ScoreCalculator;
import scoring.TestResultsViewModel;
import scoring.TestSummary;

@Singleton
public class SpeedtestManagerImpl implements ISpeedtestManager {
    private static final String   LOG_TAG           = "h";

    ////////////////////////////////////////////////////////////////////////////////////////////////

    //region > Private Fields
    private final   LogConfig config;
    private final   app.manager.SpeedtestManagerImpl testRunner;
    private final   TestTypeMapper  testTypeResolver;
    private final   ScoreCalculator qualityCalculator;
    private final   IndoorManager mapImageStore;
    private final   ScriptRepository                                scriptStore;
    /**
     * Written only by reloadSpeedTestHistory. getSpeedTestHistory returns it while the current
     * user is non-null.
     */
    private final MutableLiveData<List<SpeedTestResult>>            speedTestHistoryLive;
    private final SpeedTestHistoryRepository                        historyLoader;
    private final ParseConfigManager                                configManager;
    /**
     * Written only by loadHistory, and holds the previous list until a new load posts.
     */
    private final MutableLiveData<List<TestInfo>>                   historyLive;
    private final TestConfigurator                                  attachmentFactory;
    private final ParseCheckSource                                  testProgress;
    /**
     * Built once in the constructor, so every caller of getCurrent, getResult and shouldRun
     * observes the same instances.
     */
    private final LiveData<ISpeedtestManager.TestStatus>            currentStatusLive;
    private final LiveData<EnumSet<Reason>>                         shouldRunLive;
    private final LiveData<ISpeedtestManager.TestResult>            resultLive;
    private final SignalStore                                       signals;
    /**
     * Mutated in place by both shouldRun sources. This same instance is what shouldRunLive emits
     * each time.
     */
    private final EnumSet<Reason>                                   shouldRunReasons;
    private final ResultGrader                    formatter;
    private final UserSessionManager                                userSession;
    /**
     * Built here rather than injected. Its activeTest feeds resultLive.
     */
    private final TestResultsViewModel                              resultsViewModel;
    //endregion

    @Inject
    public SpeedtestManagerImpl(
            LogConfig config,
            app.manager.SpeedtestManagerImpl testRunner,
            FilteredParseCheckSource testProgress,
            ScoreCalculator qualityCalculator,
            IndoorManager mapImageStore,
            ScriptRepository scriptStore,
            TestTypeMapper testTypeResolver,
            ResultGrader formatter,
            UserSessionManager userSession,
            TestConfigurator attachmentFactory,
            ParseConfigManager configManager,
            LiveDataTransformations transformations,
            SignalStore signals,
            SpeedTestHistoryRepository historyLoader
    ) {
        this.config = config;
        this.testRunner = testRunner;
        this.testProgress = testProgress;
        // Shares the progress source and formatter that the status mapping also uses.
        this.resultsViewModel = new TestResultsViewModel(testProgress, transformations, formatter);
        this.qualityCalculator = qualityCalculator;
        this.mapImageStore = mapImageStore;
        this.scriptStore = scriptStore;
        this.testTypeResolver = testTypeResolver;
        this.formatter = formatter;
        this.userSession = userSession;
        this.attachmentFactory = attachmentFactory;
        this.configManager = configManager;
        this.historyLive = new MutableLiveData<>();
        this.signals = signals;
        this.historyLoader = historyLoader;
        this.speedTestHistoryLive = new MutableLiveData<>();
        // Must come after testProgress and resultsViewModel are assigned, because these builders
        // read them at once to pick their sources.
        this.currentStatusLive = createTestStatusLive();
        this.resultLive = createTestResultLive();
        // Created before createShouldRunLive because that method's callbacks add to and remove
        // from this set.
        this.shouldRunReasons = EnumSet.noneOf(Reason.class);
        this.shouldRunLive = createShouldRunLive();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private LiveData<EnumSet<Reason>> createShouldRunLive() {
        // Each source toggles one reason in the shared set. A true running value removes BUSY, and
        // false or null adds it. A true connection value removes NO_INTERNET_CONNECTION, and false
        // or null adds it.
        MediatorLiveData<EnumSet<Reason>> result = new MediatorLiveData<>();
        result.addSource(testProgress.isRunning(), running -> {
            if (running != null && running) {
                shouldRunReasons.remove(Reason.BUSY);
            } else {
                shouldRunReasons.add(Reason.BUSY);
            }
            Log2.d(LOG_TAG, "Should start - setting " + shouldRunReasons);
            // Publishes the whole set, so the value combines both reasons. It is the same EnumSet
            // object every time, so observers that keep it see later changes.
            result.setValue(shouldRunReasons);
        });
        result.addSource(signals.IS_CONNECTED.getValue(), isConnected -> {
            if (isConnected != null && isConnected) {
                shouldRunReasons.remove(Reason.NO_INTERNET_CONNECTION);
            } else {
                shouldRunReasons.add(Reason.NO_INTERNET_CONNECTION);
            }
            Log2.d(LOG_TAG, "Should start - setting " + shouldRunReasons);
            result.setValue(shouldRunReasons);
        });
        return result;
    }

    /**
     * Reports UNKNOWN whenever the test's type maps to TestType.UNKNOWN, whatever its run status.
     * Otherwise the status goes through toTestState.
     */
    private ISpeedtestManager.TestState resolveTestState(BaseParseTest<? extends net.dalvetix.TestResult> test) {
        TestType type = testTypeResolver.toTestType(test.getType());
        return type == TestType.UNKNOWN ? ISpeedtestManager.TestState.UNKNOWN : toTestState(test.getState());
    }
    /**
     * Null passes through, so run() returns null when the runner creates no test.
     */
    private ISpeedtestManager.ITest wrapTest(BaseParseTest<? extends net.dalvetix.TestResult> test) {
        return test == null ? null : new ParseTestItem(test, testTypeResolver);
    }

    /**
     * Passes no finished test, so results from this path never carry a provider name.
     */
    private ISpeedtestManager.TestResult toTestResult(BaseParseTest<? extends net.dalvetix.TestResult> test) {
        return buildTestResult(test,null);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public LiveData<Boolean> canRun() {
        return testProgress.isRunning();
    }

    @Override
    public Task<ISpeedtestManager.IMapImage> createMapImage(
            @NonNull final String path, int width, int height
    ) {
        return mapImageStore.addMapImage(path, width, height);
    }

    @Override
    public LiveData<ISpeedtestManager.TestStatus> getCurrent() {
        return currentStatusLive;
    }

    @Override
    public LiveData<List<ISpeedtestManager.TestInfo>> getHistory() {
        // Every call starts a new cloud load. The returned live data keeps its previous list until
        // that load posts.
        loadHistory();
        return historyLive;
    }

    @Override
    public ISpeedtestManager.TestQuality getQuality(ISpeedtestManager.TestResult result) {
        TestQuality quality = null;
        // Only non-null fields of the result are copied. A null result, or null fields, leave the
        // summary's defaults, and that summary is still scored.
        TestSummary.Builder summaryBuilder = new TestSummary.Builder();
        if (result != null) {
            if (result.ping != null) {
                summaryBuilder.setLatencyAvg(result.ping);
            }
            if (result.upload != null) {
                // Upload and download are narrowed with intValue() before scoring.
                summaryBuilder.setUploadSpeed(result.upload.intValue());
            }
            if (result.download != null) {
                summaryBuilder.setDownloadSpeed(result.download.intValue());
            }
        }
        TestSummary summary = summaryBuilder.build();
        // Each of the seven score profiles fills one quality field. The pairing is fixed by these
        // assignments and the setter chain below.
        int sampleCount = qualityCalculator.scoreProfileG(summary);
        int pingCount = qualityCalculator.scoreProfileD(summary);
        int warmUpCount = qualityCalculator.scoreProfileE(summary);
        int threadCount = qualityCalculator.scoreProfileB(summary);
        int timeout = qualityCalculator.scoreProfileF(summary);
        int bufferSize = qualityCalculator.scoreProfileC(summary);
        int duration = qualityCalculator.scoreProfileA(summary);
        TestQualityBuilder builder = new TestQualityBuilder();
        builder.setSampleCount(sampleCount).setPingCount(pingCount).setWarmUpCount(warmUpCount)
                .setThreadCount(threadCount).setTimeoutMs(timeout).setBufferSize(bufferSize)
                .setDurationMs(duration);
        quality = builder.build();
        return quality;
    }

    @Override
    public LiveData<ISpeedtestManager.TestResult> getResult() {
        return resultLive;
    }

    @Override
    public LiveData<List<ISpeedtestManager.IScript>> getScripts() {
        return scriptStore.getScripts();
    }

    @Override
    public LiveData<List<SpeedTestResult>> getSpeedTestHistory() {
        // Each call builds a new switchMap over the current user. A non-null user triggers a
        // reload and switches to the shared history live data. A null user switches to a fresh
        // list that stays empty.
        return Transformations.switchMap(userSession.getCurrentUser(), user -> {
            if (user != null) {
                reloadSpeedTestHistory();
                return speedTestHistoryLive;
            }
            else {
                return new MutableLiveData<>(Collections.emptyList());
            }
        });
    }

    @Override
    public LiveData<ISpeedtestManager.TestSchedulerState> getTestSchedulerState() {
        // Each call maps the scheduler state anew. A null or unlisted state comes out as NEW.
        LiveData<TestScheduler.State> schedulerState = signals.TEST_SCHEDULER_STATE.getValue();
        return Transformations.map(schedulerState, this::toSchedulerState);
    }

    @Override
    public ISpeedtestManager.IIndoorMeasurement indoorAddPinpoint(int x, int y) throws ReasonedException {
        return mapImageStore.addUserPin(x , y);
    }

    @Override
    public ISpeedtestManager.IIndoorMeasurement indoorFinish() throws ReasonedException {
        return mapImageStore.finishMeasurement();
    }

    @Override
    public LiveData<List<ISpeedtestManager.IIndoorMeasurement>> indoorHistory() {
        return mapImageStore.getIndoors();
    }

    @Override
    public ISpeedtestManager.IIndoorMeasurement indoorPrepare(
            ISpeedtestManager.IMapImage image,
            ISpeedtestManager.IScript script,
            TestParams testParams,
            int left, int top
    ) throws ReasonedException {
        return mapImageStore.createIndoor(image, script, testParams, left, top);
    }

    @Override
    public Task<ISpeedtestManager.IIndoorMeasurement> indoorSave() throws ReasonedException {
        return mapImageStore.saveMeasurement();
    }

    @Override
    public ISpeedtestManager.IIndoorMeasurement indoorStart(
            ISpeedtestManager.IIndoorMeasurement indoor
    ) throws ReasonedException {
        return mapImageStore.startIndoor(indoor);
    }

    @Override
    public boolean isRunning() {
        return testRunner.isRunning();
    }

    @Override
    public LiveData<Boolean> isTestSchedulerStarted() {
        LiveData<TestScheduler.State> stateLive = signals.TEST_SCHEDULER_STATE.getValue();
        LiveData<Boolean> result = Transformations.map(
                stateLive,
                state -> {
                    // Only these four active states are passed to formatter.contains; INITIALIZED
                    // is not among them.
                    boolean started = formatter.contains(
                            state,
                            new TestScheduler.State[]{
                                    TestScheduler.State.STARTED, TestScheduler.State.WAITING_FOR_TIMER,
                                    TestScheduler.State.WAITING_FOR_LOCATION, TestScheduler.State.RUNNING
                            }
                    );
                    return started;
                }
        );
        return result;
    }

    @Override
    public Task<Void> renameMapImage(@NonNull String oldName, @NonNull String newName) {
        return mapImageStore.renameMapImage(oldName, newName);
    }

    @Override
    public ITest run() {
        // This TestType is the rfcore creator enum, not the SDK TestType used elsewhere in this
        // class.
        BaseParseTest<? extends net.dalvetix.TestResult> test =
                testRunner.createTestByType(pl.rendator.rfcore.parse.check.template.creator.TestType.FULL);
        return wrapTest(test);
    }

    @Override
    public Task<ISpeedtestManager.IAttachment> saveAttachment(
            @NonNull String path, @Nullable String tags, @Nullable TestParams testParams
    ) {
        // Delegates with removeLocal set to false.
        return saveAttachment(path, tags, testParams, false);
    }

    @Override
    public Task<IAttachment> saveL3Attachment(
            @NonNull String path, @Nullable String tags, @Nullable String project
    ) {
        return saveL3Attachment(path, tags, project, false);
    }

    @Override
    public Task<ISpeedtestManager.IScript> saveScript(@Nullable IScript script, JSONObject json) {
        Task<ISpeedtestManager.IScript> task;
        // A null script means create. Otherwise the given script is updated with the JSON.
        if (script == null) {
            task = scriptStore.createScript(json);
        }
        else {
            task = scriptStore.updateScript(script, json);
        }
        return task;
    }

    @Override
    public Task<ISpeedtestManager.ITest> saveTags(
            ISpeedtestManager.ITest test, TestParams testParams
    ) throws ReasonedException {
        // A null test fails at once by throwing, not through the returned task.
        if (test == null) {
            throw new ReasonedException(Reason.SAVE_FAILED);
        }
        // Expects an ITest built by this class. Any other ITest implementation fails this cast
        // with ClassCastException.
        ParseTestItem testItem = (ParseTestItem) test;
        final BaseParseTest parseTest = testItem.parseTest;
        // Replaces the test's params with those the runner builds from the caller's TestParams,
        // before saving.
        parseTest.setTestParams(testRunner.buildTestParams(testParams).build());
        TaskCompletionSource<ISpeedtestManager.ITest> completionSource =
                new TaskCompletionSource<>();
        // saveEventually reports through this callback, and the returned task stays pending until
        // it fires. Any save error becomes SAVE_FAILED, and the original error is not kept.
        parseTest.saveEventually(error -> {
            if (error == null) {
                // Wraps the same Parse object again rather than returning the caller's item.
                completionSource.setResult(new ParseTestItem(parseTest, testTypeResolver));
            }
            else {
                completionSource.setError(new ReasonedException(Reason.SAVE_FAILED));
            }
        });
        return completionSource.getTask();
    }

    @Override
    public LiveData<EnumSet<Reason>> shouldRun() {
        return shouldRunLive;
    }

    @Override
    public void stop() {
        testRunner.stop();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void reloadSpeedTestHistory() {
        // A fetch that ends in error leaves speedTestHistoryLive unchanged. postValue is used
        // because the continuation may run off the main thread.
        Task<List<SpeedTestResult>> task = historyLoader.fetchResults();
        task.continueWith(task1 -> {
            if (task1.isFaulted()) {
                return null;
            }
            List<SpeedTestResult> history = task1.getResult();
            speedTestHistoryLive.postValue(history);
            return null;
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Task<ISpeedtestManager.IMapImage> createMapImage(
            @NonNull final String path, int width, int height, @Nullable String name
    ) {
        return mapImageStore.addMapImageNamed(path, width, height, name);
    }

    @Override
    public MutableLiveData<List<ISpeedtestManager.IMapImage>> getMapImages() {
        return mapImageStore.getMapImages();
    }

    @Override
    public ITest run(
            JSONObject params,
            TestParams testParams,
            boolean isL3
    ) {
        // The arguments go straight to the runner, which interprets the isL3 flag.
        BaseParseTest<? extends net.dalvetix.TestResult> test =
                testRunner.createTest(params, testParams, isL3);
        return wrapTest(test);
    }

    @Override
    public Task<ISpeedtestManager.IAttachment> saveAttachment(
            @NonNull String path, @Nullable String tags, @Nullable TestParams testParams,
            boolean removeLocal
    ) {
        // Any throwable while building or starting the save is rethrown unchecked, so callers see
        // it directly rather than as a failed task.
        try {
            Attachment pg = attachmentFactory.createAttachment();

            File systemFile = new File(stripPrefix(path, "file://"));
            // Taken from the unstripped path. Only the last segment is used, so the prefix does
            // not change it: the example above gives a.gz.
            String fileName = lastPathSegment(path);
            String filteredFileName = sanitizeFileName(fileName);
            ParseHelper.FileAttachment attachment;
            attachment = new ParseHelper.FileAttachment(systemFile, filteredFileName, removeLocal);
            pg.setFile(attachment);
            pg.setTestParams(testRunner.buildTestParams(testParams).build());
            // The tags argument becomes the attachment type. saveL3Attachment passes a fixed type
            // here instead.
            pg.setType(tags);
            // Adds the registry from the config manager's current state before the save starts.
            pg.add(configManager.getState().getRegistry());
            Task<Attachment> result = userSession.save(pg);
            // A failed save turns into SAVE_FAILED. A successful one wraps the saved Attachment in
            // an AttachmentAdapter.
            Task<ISpeedtestManager.IAttachment> uploadTask = result.continueWithTask(
                    new Continuation<Attachment, Task<ISpeedtestManager.IAttachment>>() {
                        @Override
                        public Task<ISpeedtestManager.IAttachment> then (
                                @NonNull Task<Attachment> task
                        ) throws Exception {
                            Task<ISpeedtestManager.IAttachment> resultTask;
                            if (task.isFaulted()){
                                resultTask = Task.forError(new ReasonedException(Reason.SAVE_FAILED));
                            }
                            else {
                                resultTask = Task.forResult(new AttachmentAdapter(task.getResult()));
                            }
                            return resultTask;
                        }
                    }
            );
            return uploadTask;
        } catch (Throwable e) {
            // sneakyThrow throws by itself, so this throw is never reached. It only lets the
            // method end without a return value.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Task<IAttachment> saveL3Attachment(
            @NonNull String path, @Nullable String tags, @Nullable String project, boolean removeLocal
    ) {
        // The caller's tags and project go into TestParams with no location, while the attachment
        // type is fixed to L3_GZIP.
        TestParams testParams = new TestParams.Builder().setLocation(null).setTags(tags)
                .setProject(project).createTestParams();
        return saveAttachment(path, "L3_GZIP", testParams, removeLocal);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings({"WeakerAccess", "UnnecessaryLocalVariable"})
    private void loadHistory() {
        // Calls the history cloud function through the user session. A call that ends in error
        // leaves historyLive as it was.
        userSession.<List<Object>>callCloud("history")
                .continueWith(new Continuation<List<Object>, Void>() {
                    @Override
                    public Void then (
                            @NonNull Task<List<Object>> task
                    ) throws Exception {
                        if (task.isFaulted()) {
                            return null;
                        }
                        List<Object> entries = task.getResult();
                        final List<TestInfo> parsedHistory = new ArrayList<>();
                        for (Object entry : entries) {
                            // Each entry must be a ParseObject that is also a BaseParseTest. A
                            // failed cast ends the continuation's task in error, and nothing is
                            // posted.
                            ParseObject testParse = (ParseObject)entry;
                            final TestInfoBuilder builder = new TestInfoBuilder();
                            builder.setId(testParse.getObjectId());
                            // The type comes from the entry's class simple name via TYPE_LABELS. A
                            // class with no matching label gives a null type.
                            TestType type = toTestType(testParse.getClass().getSimpleName());
                            builder.setType(type);
                            builder.setDate(testParse.getDate("startTime"));
                            BaseParseTest<? extends net.dalvetix.TestResult> parseTestTest =
                                    (BaseParseTest<? extends net.dalvetix.TestResult>)testParse;
                            // Called before the label and start info are read from the test.
                            parseTestTest.refreshFromObject();
                            builder.setLabel(describeTest(parseTestTest));
                            JSONObject startInfo = parseTestTest.getStartInfo();
                            builder.setExtras(startInfo);
                            ISpeedtestManager.TestInfo testInfo = builder.build();
                            parsedHistory.add(testInfo);
                        }
                        // Posts the whole list at once. An empty cloud result posts an empty list.
                        historyLive.postValue(parsedHistory);
                        return null;
                    }
                })
        ;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Descends into multi tests; falls back to the given test when no current child exists.
    private BaseParseTest<? extends net.dalvetix.TestResult> unwrapMultiTest(
            BaseParseTest<? extends net.dalvetix.TestResult> test
    ) {
        BaseParseTest<? extends net.dalvetix.TestResult> current = test;
        while (current instanceof BaseMultiTest) {
            current = ((BaseMultiTest)current).getCurrentTest();
        }
        // A null current child at any depth ends the loop, and the fallback is the outermost test,
        // not the last multi test reached. For example, a composite whose current child is a multi
        // test with no current child returns the composite.
        if (current == null) {
            current = test;
        }
        return current;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private LiveData<ISpeedtestManager.TestResult> createTestResultLive() {
        // Every change of the view model's active test is mapped through toTestResult.
        LiveData<BaseParseTest<? extends net.dalvetix.TestResult>> sourceData = resultsViewModel.activeTest;
        LiveData<ISpeedtestManager.TestResult> mapped = Transformations.map(
                sourceData,
                this::toTestResult
        );
        return mapped;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String describeTest(@Nullable BaseParseTest<? extends net.dalvetix.TestResult> parseTest) {
        if (parseTest == null){
            return null;
        }
        // Stays null for any type not handled below, since the switch has no default.
        String description = null;
        switch (parseTest.getType()) {
            case LATENCY:{
                // A failed test gives err. Otherwise the average round-trip time is formatted.
                description = !parseTest.getSuccess() ? "err" :formatter.formatLatency(
                        ((Latency)parseTest).getRttAvg()
                );
                break;
            }
            case UPLOAD:{
                // Multiplying by 1.0 makes formatSpeed receive a double.
                description = !parseTest.getSuccess() ? "err" :formatter.formatSpeed(
                        ((Upload)parseTest).getSpeed() * 1.0
                );
                break;
            }
            case DOWNLOAD:{
                description = !parseTest.getSuccess() ? "err" :formatter.formatSpeed(
                        ((Download)parseTest).getSpeed() * 1.0
                );
                break;
            }
            case STREAMING:{
                // Streaming always shows its quality, followed by the speed or err. For example, a
                // quality of 720 with a failed run gives 720 - err.
                String quality = String.valueOf(((Streaming)parseTest).getQuality());
                description = String.format("%s - %s", quality,
                        parseTest.getSuccess() ? formatter.formatSpeed(
                                ((Streaming)parseTest).getSpeed() * 1.0
                        ) : "err"
                );
                break;
            }
            case YOUTUBE:case VKONTAKTE:case COMPOSITE:{
                BaseMultiTest multiTest = (BaseMultiTest) parseTest;
                List<? extends BaseParseTest<? extends net.dalvetix.TestResult>> tests =
                        multiTest.getCreatedTests();
                // Without a created-tests list, the multi test's own success decides between OK
                // and err.
                if (tests == null) {
                    description = parseTest.getSuccess() ? "OK" : "err";
                    break;
                }
                int okCount = 0;
                for (int i = 0; i < tests.size(); i++) {
                    BaseParseTest<? extends net.dalvetix.TestResult> childTest = tests.get(i);
                    // Null children count as passing. For example, three children with one failed
                    // give 2 / 3.
                    if (childTest == null || childTest.getSuccess()) {
                        okCount++;
                    }
                }
                description = String.format("%d / %d", okCount, tests.size());
                break;
            }
        }
        return description;
    }


    @SuppressWarnings("WeakerAccess")
    private BaseParseTest<? extends net.dalvetix.TestResult> findLastFinishedTest(
            BaseParseTest<? extends net.dalvetix.TestResult> test
    ) {
        // A single test is returned as it is.
        if (!(test instanceof BaseMultiTest)) {
            return test;
        }
        // A finished multi test is returned whole rather than one of its children.
        if (test.getState() == RunStatus.FINISHED) {
            return test;
        }
        BaseParseTest<? extends net.dalvetix.TestResult> lastTest = null;
        List<? extends BaseParseTest<? extends net.dalvetix.TestResult>> children=
                ((BaseMultiTest)test).getCreatedTests();

        // Walks the children in list order and returns the last finished child before the first
        // unfinished one. For states FINISHED, FINISHED, STARTED this is the second child. An
        // unfinished first child, or an empty list, gives null.
        for (BaseParseTest<? extends net.dalvetix.TestResult> child : children) {
            if (child.getState() != RunStatus.FINISHED) {
                return lastTest;
            }
            lastTest = child;
        }
        return lastTest;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private LiveData<ISpeedtestManager.TestStatus> createTestStatusLive() {
        // Each pair holds the event and the outer test it concerns.
        LiveData<Pair<app.task.Task.Event, BaseParseTest<? extends net.dalvetix.TestResult>>>
                cellPair=testProgress.getCellPair();

        LiveData<ISpeedtestManager.TestStatus> result = Transformations.map(cellPair, pair -> {
            final TestStatusBuilder builder = new TestStatusBuilder();
            // A missing pair or test yields an empty status with builder defaults.
            if (pair == null || pair.second == null) {
                return builder.build();
            }
            BaseParseTest<? extends net.dalvetix.TestResult> realTest = pair.second;

            // A warm-up test gives an empty status even on FINISHED or DONE, so those events also
            // skip the history reload below.
            if (realTest instanceof WarmUp) {
                return builder.build();
            }
            // From here, realTest is the innermost current child, while pair.second stays the
            // outer test. The item, progress and state come from the child. Remaining, result and
            // graded metrics come from the outer test. A STARTED event keeps the test that started:
            // the status is built when delivered, and a child created meanwhile reports its own
            // start.
            if (pair.first != app.task.Task.Event.STARTED) {
                realTest = unwrapMultiTest(realTest);
            }
            BaseParseTest<? extends net.dalvetix.TestResult> testForResult = null;
            // Only FINISHED events look for a finished child. Other events pass null, so their
            // result has no provider name.
            if (pair.first == app.task.Task.Event.FINISHED) {
                testForResult = findLastFinishedTest(pair.second);
            }
            builder.setTest(new ParseTestItem(realTest, testTypeResolver))
                    .setProgress((double)realTest.getProgress())
                    .setRemaining(Double.valueOf(pair.second.getProgress()))
                    .setState(resolveTestState(realTest))
                    .setResult(buildTestResult(pair.second, testForResult))
                    .setEvent(toTestEvent(pair.first));

            // Runs inside the mapping function, so the reload happens on each delivered DONE event
            // and only while this status live data has an active observer.
            if (pair.first == app.task.Task.Event.DONE) {
                loadHistory();
                reloadSpeedTestHistory();
            }
            // The grade keys on the child's type but reads its value from the outer test, so a
            // composite reports its current download, upload or latency. Other types leave current
            // speed and elapsed unset.
            switch(realTest.getType()) {
                case DOWNLOAD: {
                    GradedValue grade = formatter.gradeDownload(TestResultsViewModel.getDownload2(pair.second));
                    applyMetric(builder, grade);
                    break;
                }
                case UPLOAD:{
                    GradedValue grade = formatter.gradeUpload(TestResultsViewModel.getUpload2(pair.second));
                    applyMetric(builder, grade);
                    break;
                }
                case LATENCY: {
                    GradedValue grade = formatter.gradeLatency(TestResultsViewModel.getLatency2(pair.second));
                    applyMetric(builder, grade);
                    break;
                }
            }
            return builder.build();
        });
        return result;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////

    private final TypeInfo[] TYPE_LABELS = new TypeInfo[] {
            new TypeInfo(TestType.LATENCY, "Latency"),
            new TypeInfo(TestType.DOWNLOAD, "Download"),
            new TypeInfo(TestType.UPLOAD, "Upload"),
            new TypeInfo(TestType.COMPOSITE, "Composite"),
            new TypeInfo(TestType.STREAMING, "Streaming"),
            new TypeInfo(TestType.YOUTUBE, "Youtube"),
            new TypeInfo(TestType.VKONTAKTE, "Vkontakte"),
    };

    /**
     * Matches the label exactly and case-sensitively, e.g. Download gives TestType.DOWNLOAD.
     * download, null, or any name without a label gives null.
     */
    @Nullable
    private TestType toTestType(String testTypeString) {
        if (testTypeString == null) {
            return null;
        }
        for (TypeInfo info : TYPE_LABELS) {
            if (info.label.equals(testTypeString)) {
                return info.type;
            }
        }
        return null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("WeakerAccess")
    private EnumSet<Reason> buildFailureReasons(TestSummary summary) {
        // TEST_FAILED is always present, and each failed part adds its own reason. A summary where
        // only latency failed gives TEST_FAILED and LATENCY_FAILED.
        EnumSet<Reason> reasons = EnumSet.noneOf(Reason.class);
        reasons.add(Reason.TEST_FAILED);
        if (summary.latencyFailed) {
            reasons.add(Reason.LATENCY_FAILED);
        }
        if (summary.downloadFailed) {
            reasons.add(Reason.DOWNLOAD_FAILED);
        }
        if (summary.uploadFailed) {
            reasons.add(Reason.UPLOAD_FAILED);
        }
        return reasons;
    }

    private ISpeedtestManager.TestSchedulerState toSchedulerState(TestScheduler.State state) {
        // Null maps to NEW, and so does any state the switch does not list.
        if (state == null) {
            return ISpeedtestManager.TestSchedulerState.NEW;
        }
        ISpeedtestManager.TestSchedulerState result;
        switch (state) {
            case INITIALIZED:
                result = ISpeedtestManager.TestSchedulerState.INITIALIZED;
                break;
            case STARTED:
                result = ISpeedtestManager.TestSchedulerState.STARTED;
                break;
            case WAITING_FOR_TIMER:
                result = ISpeedtestManager.TestSchedulerState.WAITING_FOR_TIMER;
                break;
            case WAITING_FOR_LOCATION:
                result = ISpeedtestManager.TestSchedulerState.WAITING_FOR_LOCATION;
                break;
            case RUNNING:
                result = ISpeedtestManager.TestSchedulerState.RUNNING;
                break;
            default:
                result = ISpeedtestManager.TestSchedulerState.NEW;
                break;
        }
        return result;
    }

    private ISpeedtestManager.TestResult buildTestResult(
            BaseParseTest<? extends net.dalvetix.TestResult> test,
            BaseParseTest<? extends net.dalvetix.TestResult> lastFinishedTest
    ) {
        TestSummary summary = TestResultsViewModel.buildSummary(test);
        TestResultBuilder resultBuilder = new TestResultBuilder();
        // Each metric and its flag are set only when the summary has that value. Absent ones stay
        // at builder defaults.
        if (summary.downloadSpeed != null) {
            resultBuilder.setDownloadSpeed(Double.valueOf(summary.downloadSpeed));
            resultBuilder.setHasDownload(summary.downloadFailed);
        }
        if (summary.uploadSpeed != null) {
            resultBuilder.setUploadSpeed(Double.valueOf(summary.uploadSpeed));
            resultBuilder.setHasUpload(summary.uploadFailed);
        }
        if (summary.latencyAvg != null) {
            resultBuilder.setLatency(summary.latencyAvg);
            resultBuilder.setHasLatency(summary.latencyFailed);
        }
        if (summary.target != null) {
            resultBuilder.setServerAddress(summary.target.getName());
            resultBuilder.setResultId(summary.target.getAddress());
        }
        // Only failed tests get the finished flag and reasons here. For successful tests, and
        // before any test (a null test), both are left at the builder defaults.
        if (test != null && !test.getSuccess()) {
            resultBuilder.setFinished(true);
            resultBuilder.setReasons(buildFailureReasons(summary));
        }

        // Only the status path supplies this, on FINISHED events. The provider name is then the
        // description of the last finished child, or of the finished test itself.
        if (lastFinishedTest != null) {
            resultBuilder.setProviderName(describeTest(lastFinishedTest));
        }
        return resultBuilder.build();
    }

    @SuppressWarnings("WeakerAccess")
    private String sanitizeFileName(String name) {
        // Every character other than letters, digits, @, dot, space, tilde, underscore and hyphen
        // becomes an underscore, e.g. my file#1.gz becomes my file_1.gz.
        return name.replaceAll("[^a-zA-Z0-9@. ~_-]", "_");
    }

    private boolean applyMetric(
            final TestStatusBuilder builder,
            final GradedValue metric
    ) {
        // Applies only when the metric is not flagged valid and its value is present and not below
        // zero. For example, 12.5 is applied and -1.0 is not. The return value tells whether the
        // builder changed.
        if (!metric.valid && metric.value != null && !(metric.value < 0.0)) {
            builder.setCurrentSpeed(metric.value);
            builder.setElapsed(metric.extra);
            return true;
        }
        else {
            return false;
        }
    }

    private ISpeedtestManager.TestState toTestState(RunStatus state) {
        // Statuses other than FINISHED, NEW and STARTED report UNKNOWN.
        switch(state) {
            case FINISHED:
                return ISpeedtestManager.TestState.FINISHED;
            case NEW:
                return ISpeedtestManager.TestState.NEW;
            case STARTED:
                return ISpeedtestManager.TestState.STARTED;
            default:
                return ISpeedtestManager.TestState.UNKNOWN;
        }
    }

    private ISpeedtestManager.TestEvent toTestEvent(app.task.Task.Event event) {
        if (event == null) {
            return ISpeedtestManager.TestEvent.UNKNOWN;
        }
        // DONE is reported as ALL_TESTS_DONE. Events not listed here report UNKNOWN.
        switch (event) {
            case STARTED:
                return ISpeedtestManager.TestEvent.STARTED;
            case FINISHED:
                return ISpeedtestManager.TestEvent.FINISHED;
            case PROGRESS:
                return ISpeedtestManager.TestEvent.PROGRESS;
            case DONE:
                return ISpeedtestManager.TestEvent.ALL_TESTS_DONE;
            case CANCEL:
                return ISpeedtestManager.TestEvent.CANCEL;
            default:
                return ISpeedtestManager.TestEvent.UNKNOWN;
        }
    }

    @SuppressWarnings("WeakerAccess")
    private String stripPrefix(String src, String prefix) {
        if (src == null || prefix == null) {
            return src;
        }
        String result;
        if (src.startsWith(prefix)){
            result = src.substring(prefix.length());
        }else{
            result = src;
        }
        return result;
    }

    @SuppressWarnings("WeakerAccess")
    private String lastPathSegment(String path) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned. A trailing slash
        // gives an empty name.
        int lastIndex = path.lastIndexOf("/");
        return path.substring(lastIndex + 1);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the erased cast lets checked
        // exceptions through unchanged.
        throw (T) thrown;
    }

    /**
     * Pairs an SDK TestType with the class simple name that toTestType matches.
     */
    private static class TypeInfo {
        public final String label;
        public final TestType type;

        private TypeInfo(TestType type, String label) {
            this.type = type;
            this.label = label;
        }
    }
}
