/*
 * Factory contract that produces a test for a given type. Implementations here return null for
 * types they do not support.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;

public interface TestCreator<T extends BaseParseTest<? extends TestResult>> {
	public T create(TestType type);
}
