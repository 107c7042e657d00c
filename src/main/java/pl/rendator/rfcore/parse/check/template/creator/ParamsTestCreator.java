/*
 * Stamps one shared TestParams onto every test its delegate creates, and hands creator-aware tests
 * this creator so the tests they build later get the same params.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;

public class ParamsTestCreator<T extends BaseParseTest<? extends TestResult>> extends DelegatingTestCreator<T> {

	private final TestParams params;
	
	public ParamsTestCreator(TestParams params, TestCreator<T> delegate) {
		super(delegate);
		this.params = params;
	}

	@Override
	public T create(TestType type) {
		
		T t = super.create(type);
		
		t.setTestParams(params);

		// Registering this wrapper rather than the delegate routes sub-test creation back through
		// the params stamping.
		if(t instanceof TestCreatorAware) {
			((TestCreatorAware)t).setTestCreator(this);
		}
		
		return t;
	}
	
	

}
