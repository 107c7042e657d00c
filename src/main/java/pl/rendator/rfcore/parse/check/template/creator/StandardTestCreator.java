/*
 * Takes a test from the wrapped creator and configures it by type. Single tests go to the
 * TestConfigurator, and full and combined types get a fixed stage list as composites. VKONTAKTE
 * types additionally get a creator limited to streaming. Composites and creator-aware tests are
 * given this creator, so the stages they request are built and configured through the same path. A
 * null from the delegate is passed straight through.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import net.dalvetix.TestResult;

import app.config.TestConfigurator;
import app.sequence.ArrayTestSequence;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;

public class StandardTestCreator extends DelegatingTestCreator<BaseParseTest<? extends TestResult>>{

	/**
	 * Stage order for each combined type: every full variant runs PING, DOWNLOAD and UPLOAD first,
	 * then the video stages it adds. PRO variants use the PRO video types.
	 */
	private static final TestType[] fullStages = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD};
	private static final TestType[] fullAndVideoStages = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE, TestType.VKONTAKTE};
	private static final TestType[] fullAndVideoProStages = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE_PRO, TestType.VKONTAKTE_PRO};

	private static final TestType[] fullAndVkontakteStages = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.VKONTAKTE};
	private static final TestType[] fullAndVkontakteProStages = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.VKONTAKTE_PRO};

	private static final TestType[] fullAndYoutubeStages = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE};
	private static final TestType[] fullAndYoutubeProStages = new TestType[]{TestType.PING, TestType.DOWNLOAD, TestType.UPLOAD, TestType.YOUTUBE_PRO};

	private final TestConfigurator configurator;

	public StandardTestCreator(TestConfigurator configurator, TestCreator<BaseParseTest<? extends TestResult>> delegate) {
		super(delegate);
		this.configurator = configurator;
	}

	@Override
	public BaseParseTest<? extends TestResult> create(TestType type) {
		BaseParseTest<? extends TestResult> t = super.create(type);
		if(t == null) {
			return null;
		}

		// The value configureTest returns is not used, so callers receive t itself.
		configureTest(type, t);

		// Vkontakte is skipped because configureVkontakte has already set a StreamingTestCreator
		// on it, which this call would overwrite.
		if(t instanceof TestCreatorAware && !(t instanceof Vkontakte)) {
			((TestCreatorAware)t).setTestCreator(this);
		}

		return t;
	}

	/**
	 * Stage types come in array order through an ArrayTestSequence. Setting this creator lets the
	 * composite build its stages through the same configuration path as top-level tests.
	 */
	private Composite configureComposite(Composite composite, TestType[] stages) {
		composite.setTestProvider(new ArrayTestSequence<>(stages));
		composite.setTestCreator(this);
		return composite;
	}

	/**
	 * The StreamingTestCreator returns null for everything except STREAMING, so this test can only
	 * obtain plain streaming tests. Those tests are still configured by this creator.
	 */
	private Vkontakte configureVkontakte(Vkontakte t, boolean pro) {
		configurator.configureVkontakte(t, pro);
		t.setTestCreator(new StreamingTestCreator(this));
		return t;
	}

	private BaseParseTest<? extends TestResult> configureTest(TestType testType, BaseParseTest<? extends TestResult> test) {
		// Each cast assumes the delegate returns the matching class for the type, as
		// DefaultTestCreator does. A delegate returning another class fails here with
		// ClassCastException.
		switch (testType) {
			case UNKNOWN:
				break;
			case PING:
				return configurator.configureLatency((Latency) test);
			case FULL:
				return configureComposite((Composite) test, fullStages);
			case FULL_AND_VKONTAKTE:
				return configureComposite((Composite) test, fullAndVkontakteStages);
			case FULL_AND_VKONTAKTE_PRO:
				return configureComposite((Composite) test, fullAndVkontakteProStages);
			case FULL_AND_YOUTUBE:
				return configureComposite((Composite) test, fullAndYoutubeStages);
			case FULL_AND_YOUTUBE_PRO:
				return configureComposite((Composite) test, fullAndYoutubeProStages);
			case FULL_AND_VIDEO:
				return configureComposite((Composite) test, fullAndVideoStages);
			case FULL_AND_VIDEO_PRO:
				return configureComposite((Composite) test, fullAndVideoProStages);
			case VKONTAKTE:
				return configureVkontakte((Vkontakte) test, false);
			case VKONTAKTE_PRO:
				return configureVkontakte((Vkontakte) test, true);
			case YOUTUBE:
				return configurator.configureYoutube((Youtube) test, false);
			case YOUTUBE_PRO:
				return configurator.configureYoutube((Youtube) test, true);
			case DOWNLOAD:
				return configurator.configureDownload((Download) test);
			case UPLOAD:
				return configurator.configureUpload((Upload) test);
			case STREAMING:
				return configurator.configureStreaming((Streaming) test, false);
			case STREAMING_PRO:
				return configurator.configureStreaming((Streaming) test, true);
		}

		// COMPOSITE and FEEDBACK reach this line unconfigured, so a COMPOSITE built here gets no
		// stage list from this class.
		return test;
	}
}
