/*
 * Lets each position be produced several times before the sequence moves on.
 */
package app.sequence;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;

public abstract class RepeatingTestSequence<T extends BaseParseTest<? extends TestResult>> extends IndexedTestSequence<T> {
    private int remaining = 0;

    @Override
    public boolean hasMore() {
        return remaining > 0 || super.hasMore();
    }

    @Override
    public T next(TestCreator<T> creator) {
        // With remaining at zero the post-decrement leaves -1, which the next line overwrites; a
        // repeat count of 3 advances once, then repeats the same position twice.
        if (remaining-- > 0) {
            return nextAt(creator, getIndex());
        }
        remaining = repeatCount(getIndex() + 1) - 1;
        return super.next(creator);
    }

    protected abstract int repeatCount(int pos);
}
