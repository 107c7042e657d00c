/*
 * Delays tests that implement TargetAware until a target is found: it sends STARTED to the
 * listener at once, fetches the target asynchronously, assigns it, then starts the test, or sends
 * CANCEL if stop() ran in the meantime. Other tests start directly.
 */
package pl.rendator.rfcore.parse.check;

import logging.AppLog;
import app.registry.Components;
import net.dalvetix.TaskListener;
import net.dalvetix.TestResult;
import app.task.Task;

public class TargetedTestRunner extends ForwardingTestListener {

    public static final String TAG = "f";

    /**
     * Set by stop() and read in the target callback after start() has returned; volatile makes
     * that write visible across threads.
     */
    private volatile boolean cancelRequested;

    public TargetedTestRunner(TaskListener<BaseParseTest<? extends TestResult>> delegate) {
        super(delegate);
    }

    @Override
    public void stop() {
        cancelRequested = true;
        super.stop();
    }

    @Override
    public <W extends BaseParseTest<? extends TestResult>> boolean start(final W test, final Task.Listener<W> listener) {
        if (!(test instanceof TargetAware)) {
            return super.start(test, listener);
        }

        cancelRequested = false;

        final TargetAware targetAware = (TargetAware) test;
        AppLog.debug(TAG, "Starting targeted test by finding target first: " + targetAware);

        if (listener != null) {
            listener.onEvent(Task.Event.STARTED, test);
        }

        // The test itself starts only once its target has been found
        Components.component.targets().getTarget().onSuccess(t -> {

            targetAware.setTarget(t.getResult());

            if (cancelRequested) {
                if (listener != null) {
                    listener.onEvent(Task.Event.CANCEL, test);
                }
            } else {
                // Here super is the runner's parent, so the test starts without another target
                // lookup.
                super.start(test, listener);
            }

            return null;
        });

        // True only means the lookup was queued; the test itself starts later, inside the
        // callback.
        return true;
    }
}
