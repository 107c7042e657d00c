/*
 * Runs a fixed list of test types in array order, one test per entry; the array is kept by
 * reference, and indexes outside it yield UNKNOWN instead of throwing.
 */
package app.sequence;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class ArrayTestSequence<T extends BaseParseTest<? extends TestResult>> extends IndexedTestSequence<T> {
    private final TestType[] types;

    public ArrayTestSequence(TestType[] types) {
        this.types = types;
    }

    @Override
    protected TestType typeAt(int index) {
        if (index < 0 || index >= types.length) {
            return TestType.UNKNOWN;
        }
        return types[index];
    }

    @Override
    protected int count() {
        return types.length;
    }
}
