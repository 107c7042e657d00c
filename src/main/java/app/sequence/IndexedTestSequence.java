/*
 * Walks test positions from 0 to count() - 1, asking the subclass for each position's type and
 * building that test through the given creator.
 */
package app.sequence;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public abstract class IndexedTestSequence<T extends BaseParseTest<? extends TestResult>> extends
        StoppableTestSequence<T> {
    /**
     * Starts at -1 so the first next() creates position 0.
     */
    private int index = -1;

    @Override
    protected boolean hasMore() {
        return index + 1 < count();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getProgress() {
        if (index < 0 || count() == 0) {
            return 0;
        }
        // Integer percent of positions before the current one: with 3 tests, index 1 gives 33, and
        // the value stays below 100.
        return index * 100 / count();
    }

    @Override
    public T next(TestCreator<T> creator) {
        ++index;
        return nextAt(creator, index);
    }

    protected T nextAt(TestCreator<T> creator, int index) {
        return creator.create(typeAt(index));
    }

    protected abstract TestType typeAt(int index);

    protected abstract int count();
}
