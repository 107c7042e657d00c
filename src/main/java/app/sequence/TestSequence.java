/*
 * Defines a stoppable series of tests: callers check hasNext, then pass a creator to next to build
 * the following test.
 */
package app.sequence;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;

public interface TestSequence<T extends BaseParseTest<? extends TestResult>> {
    T next(TestCreator<T> creator);

    int getProgress();

    boolean hasNext();

    void stop();
}
