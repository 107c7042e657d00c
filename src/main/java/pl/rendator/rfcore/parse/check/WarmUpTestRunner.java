/*
 * When idle, runs a WarmUp download against the session's warm-up URL and starts the requested
 * test only after the warm-up reports DONE. If stop() is called in the meantime, the caller's
 * listener gets CANCEL for that test instead. Warm-up success is only logged and does not decide
 * whether the test runs. A call made while the runner is not idle starts nothing and returns
 * false.
 */
package pl.rendator.rfcore.parse.check;

import app.di.ParseConfigManager;
import logging.AppLog;
import app.registry.ParseHelper;
import net.dalvetix.TaskListener;
import net.dalvetix.TestResult;
import app.task.Task;

public class WarmUpTestRunner extends ForwardingTestListener {

    public static final String TAG = "i";

    /**
     * Set by stop() and read in the warm-up listener when DONE arrives; it is reset at each
     * warm-up start so an earlier stop does not cancel the next test.
     */
    private volatile boolean cancelRequested;

    public WarmUpTestRunner(TaskListener<BaseParseTest<? extends TestResult>> delegate) {
        super(delegate);
    }

    @Override
    public void stop() {
        cancelRequested = true;
        super.stop();
    }

    @Override
    public <W extends BaseParseTest<? extends TestResult>> boolean start(final W test, final Task.Listener<W> listener) {
        if (isIdle()) {
            if (skipWarmUp()) {
                return super.start(test, listener);
            } else {
                cancelRequested = false;

                // Runs a warm-up first; the requested test starts when the warm-up is done
                return startWarmUp(new Task.Listener<WarmUp>() {

                    @Override
                    public void onEvent(Task.Event e, WarmUp result) {
                        switch (e) {
                            case STARTED:
                                AppLog.debug(TAG, "Warm up started");
                                break;
                            case FINISHED:
                                AppLog.debug(TAG, "Warm up finished: " + result.getSuccess());
                                break;
                            case DONE:
                                if (cancelRequested) {
                                    if (listener != null) {
                                        listener.onEvent(Task.Event.CANCEL, test);
                                    }
                                } else {
                                    // The qualified super call skips this override, so the test
                                    // starts directly instead of triggering another warm-up.
                                    WarmUpTestRunner.super.start(test, listener);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }

        // Reached only when the runner is not idle, in which case nothing is started.
        return false;
    }

    private boolean startWarmUp(Task.Listener<WarmUp> listener) {
        ParseConfigManager.SessionState state = ParseConfigManager.getInstance().getState();

        WarmUp warmUp = ParseHelper.createWarmUp();
        warmUp.setUrl(state.getWarmUpUrl());

        return super.start(warmUp, listener);
    }

    /**
     * Returns false, so every start made while idle runs a warm-up first.
     */
    private boolean skipWarmUp() {
        return false;
    }
}
