/*
 * Maps each test type to a test obtained from a ParseHelper factory call. Every full and combined
 * variant, and COMPOSITE, share the composite factory.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import app.registry.ParseHelper;

import pl.rendator.rfcore.parse.check.BaseParseTest;

public class DefaultTestCreator implements TestCreator<BaseParseTest<? extends TestResult>>{

	@Override
	public BaseParseTest<? extends TestResult> create(TestType type) {
		switch(type) {
		case PING:
			return ParseHelper.createLatency();
		// All of these get the same composite. The stage list that tells the variants apart is
		// assigned afterwards by a wrapping creator such as StandardTestCreator.
		case FULL:
		case FULL_AND_YOUTUBE:
		case FULL_AND_YOUTUBE_PRO:
		case FULL_AND_VKONTAKTE:
		case FULL_AND_VKONTAKTE_PRO:
		case FULL_AND_VIDEO:
		case FULL_AND_VIDEO_PRO:
		case COMPOSITE:
			return ParseHelper.createComposite();
		case YOUTUBE:
		case YOUTUBE_PRO:
			return ParseHelper.createYoutube();
		case VKONTAKTE:
		case VKONTAKTE_PRO:
			return ParseHelper.createVkontakte();
		case DOWNLOAD:
			return ParseHelper.createDownload();
		case UPLOAD:
			return ParseHelper.createUpload();
		case STREAMING:
		case STREAMING_PRO:
			return ParseHelper.createStreaming();
		// UNKNOWN and FEEDBACK have no case and yield null, so whatever wraps this creator has to
		// handle null.
		default:
			return null;
		}
	}

}
