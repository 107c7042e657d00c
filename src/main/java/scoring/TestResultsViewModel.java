/*
 * Exposes LiveData about speed tests for a UI: which test type is running, whether any is, whether
 * it is the best-target step, the most recently finished test and the test to show now. Everything
 * derives from a ParseCheckSource: its event and test pair feeds mapTestType, and its stored
 * composite and latency tests feed selectLatest. Static helpers dig latency, download, upload and
 * target out of any test and fold them into a TestSummary.
 */
package scoring;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.livedata.LiveDataTransformations;
import app.task.Task;
import check.state.ParseCheckSource;
import net.dalvetix.TestResult;

import java.util.Date;

import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.BaseTargetTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.RunStatus;
import pl.rendator.rfcore.parse.check.Upload;

public class TestResultsViewModel {
    private static final String TAG = "f";

    private final ResultGrader grader;

    public final LiveData<BaseParseTest.TestType2> runningTestType;
    public final LiveData<Boolean> running;
    public final LiveData<BaseParseTest<? extends TestResult>> latestTest;
    public final LiveData<Boolean> bestTarget;
    public final LiveData<BaseParseTest<? extends TestResult>> activeTest;

    public TestResultsViewModel(@NonNull ParseCheckSource parseCheckSource,
                                LiveDataTransformations liveTransform,
                                ResultGrader grader) {
        // Each derived field reads one assigned before it, so this order is required: latestTest
        // and runningTestType first, then running and bestTarget, then activeTest.
        this.grader = grader;
        this.latestTest = selectLatest(parseCheckSource);
        this.runningTestType = liveTransform.debugLiveData(TAG, "runningTestType",
                liveTransform.distinctUntilChanged(
                        Transformations.map(parseCheckSource.getCellPair(), this::mapTestType)));
        this.running = liveTransform.distinctUntilChanged(
                Transformations.map(this.runningTestType, type -> type != BaseParseTest.TestType2.UNKNOWN));
        this.bestTarget = liveTransform.distinctUntilChanged(
                Transformations.map(this.runningTestType, type -> type == BaseParseTest.TestType2.BEST_TARGET));

        // While running, the live test from the source is shown; a null or false flag falls back
        // to the latest finished test.
        this.activeTest = liveTransform.switchMap(this.running, running -> {
            if (running != null && running) {
                return parseCheckSource.getParseTest();
            }

            return latestTest;
        });
    }

    public BaseParseTest.TestType2 mapTestType(Pair<Task.Event, BaseParseTest<? extends TestResult>> data) {
        // A DONE or CANCEL event means nothing is running, whatever test the pair still holds.
        if (data == null || grader.contains(data.first, Task.Event.DONE, Task.Event.CANCEL)) {
            return BaseParseTest.TestType2.UNKNOWN;
        }

        switch (data.second.getType()) {
            // A warm-up counts as the best-target step.
            case WARM_UP:
            case BEST_TARGET: return BaseParseTest.TestType2.BEST_TARGET;
            case LATENCY: return BaseParseTest.TestType2.LATENCY;
            case COMPOSITE:
                // A composite reports the type of the sub-test it is on, or COMPOSITE before one
                // starts.
                Composite composite = (Composite) data.second;
                BaseParseTest<?> test = composite.getCurrentTest();
                if (test == null) {
                    return BaseParseTest.TestType2.COMPOSITE;
                }
                return test.getType();
            default:
                return BaseParseTest.TestType2.UNKNOWN;
        }
    }

    /**
     * Answers whether b should replace a: true when a is missing or has no end time, false when b
     * is missing or has no end time, otherwise whether b ended strictly after a. Both null gives
     * true.
     */
    private boolean isLater(BaseParseTest<?> a, BaseParseTest<?> b) {
        if (a == null) {
            return true;
        }

        Date adate = a.getEndTime();
        if (adate == null) {
            return true;
        }

        if (b == null) {
            return false;
        }

        Date bdate = b.getEndTime();
        if (bdate == null) {
            return false;
        }

        return bdate.after(adate);
    }

    private LiveData<BaseParseTest<? extends TestResult>> selectLatest(ParseCheckSource parseCheckSource) {
            // onActive recomputes from the sources' current values, so each new activation starts
            // from the later of the composite and latency tests.
            MediatorLiveData<BaseParseTest<? extends TestResult>> selected = new MediatorLiveData<BaseParseTest<? extends TestResult>>() {
                @Override
                protected void onActive() {
                    super.onActive();
                    update();
                }

                private void update() {
                    Composite composite = parseCheckSource.getComposite().getValue();
                    Latency latency = parseCheckSource.getLatency().getValue();

                    // When the composite is missing or unfinished, the latency test is chosen even
                    // if it is null, which clears the selection.
                    if (isLater(composite, latency)) {
                        setValue(latency);
                    } else {
                        setValue(composite);
                    }
                }
            };

        // Each emission replaces the selection only if it has an end time and ended after the
        // current one, or the current one has none; unfinished tests are ignored.
        Observer<BaseParseTest> addToUpdate = test -> {
            if (test == null) { return; }

            Date date = test.getEndTime();
            if (date == null) { return; }

            BaseParseTest old = selected.getValue();
            if (old == null || old.getEndTime() == null) {
                selected.setValue(test);
            } else if (date.after(old.getEndTime())) {
                selected.setValue(test);
            }
        };

        // Sources are observed only while the mediator is active; on reactivation update()
        // rebuilds the selection from their current values.
        selected.addSource(parseCheckSource.getComposite(), addToUpdate);
        selected.addSource(parseCheckSource.getLatency(), addToUpdate);

        return selected;
    }

    public static TestSummary buildSummary(BaseParseTest<? extends TestResult> test) {
        // A null test yields the shared EMPTY summary.
        if (test == null) {
            return TestSummary.EMPTY;
        }

        Latency latency = getLatency2(test);
        Download download = getDownload2(test);
        Upload upload = getUpload2(test);
        Target target = getTarget2(test);

        TestSummary.Builder result = new TestSummary.Builder();

        // Only finished sub-tests contribute; unstarted or running ones leave the figure null and
        // the failed flag false.
        if (latency != null && latency.getState() == RunStatus.FINISHED) {
            result.setLatencyAvg(latency.getRttAvg());
            result.setLatencyFailed(!latency.getSuccess());
        }
        if (download != null && download.getState() == RunStatus.FINISHED) {
            result.setDownloadSpeed(download.getSpeed());
            result.setDownloadFailed(!download.getSuccess());
        }
        if (upload != null && upload.getState() == RunStatus.FINISHED) {
            result.setUploadSpeed(upload.getSpeed());
            result.setUploadFailed(!upload.getSuccess());
        }

        // The target is copied whatever state the tests are in.
        result.setTarget(target);

        return result.build();
    }

    /**
     * Resolves in three steps: the test itself, the composite's latency, or a recursive lookup on
     * whatever getCompositeId returns; recursion stops at null, a Latency or a Composite.
     */
    public static Latency getLatency2(@Nullable BaseParseTest<? extends TestResult> parse) {
        if (parse == null) {
            return null;
        }
        if (parse instanceof Latency) {
            return (Latency) parse;
        }
        if (parse instanceof Composite) {
            return ((Composite) parse).getLatency();
        }

        return getLatency2(parse.getCompositeId());
    }

    /**
     * Same resolution as getLatency2, for the download sub-test.
     */
    public static Download getDownload2(@Nullable BaseParseTest<? extends TestResult> parse) {
        if (parse == null) {
            return null;
        }
        if (parse instanceof Download) {
            return (Download) parse;
        }
        if (parse instanceof Composite) {
            return ((Composite) parse).getDownload();
        }

        return getDownload2(parse.getCompositeId());
    }

    public static Upload getUpload2(@Nullable BaseParseTest<? extends TestResult> parse) {
        if (parse == null) {
            return null;
        }
        if (parse instanceof Upload) {
            return (Upload) parse;
        }
        if (parse instanceof Composite) {
            return ((Composite) parse).getUpload();
        }

        return getUpload2(parse.getCompositeId());
    }

    public static Target getTarget2(@Nullable BaseParseTest<? extends TestResult> test) {
        if (test == null) {
            return null;
        }
        // BaseTargetTest is checked before Composite; anything else recurses through
        // getCompositeId like the other lookups.
        if (test instanceof BaseTargetTest) {
            return ((BaseTargetTest) test).getTarget();
        }
        if (test instanceof Composite) {
            return ((Composite) test).getTarget();
        }

        return getTarget2(test.getCompositeId());
    }
}
