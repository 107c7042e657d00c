/*
 * Implemented by tests that accept a creator. The creators in this package pass in themselves or a
 * narrower creator.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;

public interface TestCreatorAware<T extends BaseParseTest<? extends TestResult>> {
	void setTestCreator(TestCreator<T> creator);
}
