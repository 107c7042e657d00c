/*
 * Groups the link tests run against one target into a single record, reachable by type through
 * getDownload, getLatency and getUpload. The target is held in a TargetHolder. setTestCreator
 * wraps the given creator so each test it builds is tied to this composite. Each such test
 * receives the target when it is TargetAware, a reference back to the composite, and a position.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import live.ValueStore;
import app.target.TargetHolder;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

/**
 * Zbiór testów sprawdzających łącze dla jednego targetu
 */
@ParseClassName(Composite.PARSE_CLASS_NAME)
public class Composite extends BaseMultiTest<BaseMultiTest.TestRunner<BaseParseTest<? extends TestResult>>, BaseParseTest<? extends TestResult>> implements
		TargetAware {

	public static final String PARSE_CLASS_NAME = "Composite";

	public static ValueStore<Composite> createFactory() {
		return BaseMultiTest.createDefaultMultiFactory(Composite.class, PARSE_CLASS_NAME);
	}

	/**
	 * Its current target is copied into each TargetAware test at the moment the wrapped creator
	 * builds it.
	 */
	private final TargetHolder targetHolder = new TargetHolder(this);

	public Download getDownload() {
		return getParseTest(Download.class);
	}

	public Latency getLatency() {
		return getParseTest(Latency.class);
	}

	public String getServerName() {
		return targetHolder.getServerName();
	}

	public Target getTarget() {
		return targetHolder.getTarget();
	}

	@Override
	public TestType2 getType() {
		return TestType2.COMPOSITE;
	}

	public Upload getUpload() {
		return getParseTest(Upload.class);
	}

	@Override
	public boolean setTarget(Target target) {
		return targetHolder.setTarget(target);
	}

	@Override
	public void setTestCreator(TestCreator<BaseParseTest<? extends TestResult>> testCreator) {
		super.setTestCreator(new DelegatingTestCreator<BaseParseTest<? extends TestResult>>(testCreator) {
			@Override
			public BaseParseTest<? extends TestResult> create(TestType testType) {
				BaseParseTest<? extends TestResult> createdClient = super.create(testType);
				// Tests that are not TargetAware skip this step but are still linked to the
				// composite below.
				if (createdClient instanceof TargetAware) {
					((TargetAware) createdClient).setTarget(targetHolder.getTarget());
				}
				createdClient.setCompositeId(Composite.this);
				// Positions start at 1 and follow creation order: if getCreatedTests() already
				// holds two tests, the new one gets 3.
				createdClient.setCompositeOrder(1 + getCreatedTests().size());
				return createdClient;
			}
		});
	}

	@Override
	public TestRunner createTest() {
		return new TestRunner<BaseParseTest<?>>();
	}
}
