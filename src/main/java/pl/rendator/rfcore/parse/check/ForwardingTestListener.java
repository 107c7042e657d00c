package pl.rendator.rfcore.parse.check;

import net.dalvetix.TaskListener;
import speedtest.TestTask;
import app.task.TaskWrapper;

/**
 * Listener that only forwards to its delegate; subclasses override start and stop.
 */
public class ForwardingTestListener extends TaskWrapper<TaskListener<BaseParseTest<? extends TestTask>>, BaseParseTest<? extends TestTask>> implements TaskListener<BaseParseTest<? extends TestTask>> {

    public ForwardingTestListener(TaskListener<BaseParseTest<? extends TestTask>> delegate) {
        super(delegate);
    }

    /**
     * Hands each finished test unchanged to the wrapped listener.
     */
    @Override
    public void onFinished(BaseParseTest<? extends TestTask> result) {
        getDelegate().onFinished(result);
    }
}
