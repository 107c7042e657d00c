/*
 * Wraps a TaskListener of parse tests through TaskWrapper and passes each onFinished result to the
 * wrapped delegate unchanged; TargetedTestRunner and WarmUpTestRunner extend it to add steps
 * before a test starts.
 */
package pl.rendator.rfcore.parse.check;

import net.dalvetix.TaskListener;
import net.dalvetix.TestResult;
import app.task.TaskWrapper;

public class ForwardingTestListener extends TaskWrapper<TaskListener<BaseParseTest<? extends TestResult>>, BaseParseTest<? extends TestResult>> implements TaskListener<BaseParseTest<? extends TestResult>> {

    public ForwardingTestListener(TaskListener<BaseParseTest<? extends TestResult>> delegate) {
        super(delegate);
    }

    @Override
    public void onFinished(BaseParseTest<? extends TestResult> result) {
        getDelegate().onFinished(result);
    }
}
