/*
 * Restricts creation to plain STREAMING and returns null for every other type, including
 * STREAMING_PRO. The delegate's result is cast to Streaming.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Streaming;

public class StreamingTestCreator extends DelegatingTestCreator<Streaming> {

	public StreamingTestCreator(TestCreator<? extends BaseParseTest<? extends TestResult>> delegate) {
		super(delegate);
	}

	@Override
	public Streaming create(TestType type) {
		if(type == TestType.STREAMING) {
			return super.create(type);
		} else {
			return null;
		}
	}
}
