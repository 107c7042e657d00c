/*
 * Base for index-driven test sequences that reports its count as the current index plus two.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import app.sequence.IndexedTestSequence;

import pl.rendator.rfcore.parse.check.BaseParseTest;

public abstract class AbstractTestCreator<T extends BaseParseTest<? extends TestResult>> extends IndexedTestSequence<T> {

	@Override
	protected int count() {
		// For example, index 0 gives a count of 2 and index 3 gives 5.
		return getIndex() + 2;
	}

}
