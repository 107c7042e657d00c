/*
 * Forwards creation to a wrapped creator and narrows the result to this creator's type parameter,
 * so subclasses can add steps before or after the delegate.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;

public class DelegatingTestCreator<T extends BaseParseTest<? extends TestResult>> implements TestCreator<T> {

	private final TestCreator<? extends BaseParseTest<? extends TestResult>> delegate;
	
	public DelegatingTestCreator(
			TestCreator<? extends BaseParseTest<? extends TestResult>> delegate) {
		this.delegate = delegate;
	}

	@Override
	public T create(TestType type) {
		// The cast is unchecked under erasure, so a mismatched type only fails later, where the
		// result is used as T.
		return (T) delegate.create(type);
	}

	
}
