/*
 * Describes one video playback run, with limits and a quality chosen beforehand and playback
 * figures filled in afterwards. toTest passes the stream URLs, traffic source and three time
 * limits to a StreamTester taken from the component registry. fromTest copies the tester's
 * timings, speed and buffer count back into properties. The stream URLs and traffic source live in
 * plain fields rather than properties, so they must be set on the same instance before toTest.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import live.ValueStore;
import app.registry.Components;

import pl.rendator.rfcore.parse.Property.IntegerProperty;
import pl.rendator.rfcore.parse.Property.LongProperty;
import pl.rendator.rfcore.parse.Property.VkontakteProperty;
import pl.rendator.rfcore.parse.Property.YoutubeProperty;

import net.dalvetix.StreamTester;

import traffic.TrafficSource;

import java.util.List;

@ParseClassName(Streaming.PARSE_CLASS_NAME)
public class Streaming extends BaseParseTest<StreamTester> {

	public static final String PARSE_CLASS_NAME = "Streaming";

	public static ValueStore<Streaming> createFactory() {
		return createTestFactory(Streaming.class, PARSE_CLASS_NAME);
	}

	/**
	 * Limits read by toTest, where each is unboxed with longValue(); the quality is stored as its
	 * int value.
	 */
	LongProperty playMaxTimeProperty = new LongProperty(this, "playMaxTime");
	LongProperty preparingMaxTimeProperty = new LongProperty(this, "preparingMaxTime");
	IntegerProperty qualityProperty = new IntegerProperty(this, "quality");
	LongProperty bufferingMaxTimeProperty = new LongProperty(this, "bufferingMaxTime");

	/**
	 * Result properties, written only by fromTest.
	 */
	LongProperty bufferingTimeProperty = new LongProperty(this, "bufferingTime");
	LongProperty playTimeProperty = new LongProperty(this, "playTime");
	LongProperty bufferingBytesProperty = new LongProperty(this, "bufferingBytes");
	LongProperty playBytesProperty = new LongProperty(this, "playBytes");
	IntegerProperty speedProperty = new IntegerProperty(this, "speed");
	IntegerProperty interruptionsProperty = new IntegerProperty(this, "interruptions");

	YoutubeProperty youtubeProperty = new YoutubeProperty(this, "youtube");
	VkontakteProperty vkontakteProperty = new VkontakteProperty(this, "vkontakte");

	private List<String> streamUrls;
	private TrafficSource networkStats;

	public long getBufferingBytes() {
		return bufferingBytesProperty.getValue().longValue();
	}

	public long getBufferingTime() {
		return bufferingTimeProperty.getValue().longValue();
	}

	public int getInterruptions() {
		return interruptionsProperty.getValue().intValue();
	}

	public long getPlayBytes() {
		return playBytesProperty.getValue().longValue();
	}

	public long getPlayTime() {
		return playTimeProperty.getValue().longValue();
	}

	public long getPlaybackMaxTime() {
		return playMaxTimeProperty.getValue().longValue();
	}

	/**
	 * Stored as the quality's int value and mapped back here with fromValue.
	 */
	public VideoQuality getQuality() {
		return VideoQuality.fromValue(qualityProperty.getValue().intValue());
	}

	public int getSpeed() {
		return speedProperty.getValue().intValue();
	}

	@Override
	public TestType2 getType() {
		return TestType2.STREAMING;
	}

	public void setBufferingMaxTime(long ms) {
		bufferingMaxTimeProperty.setValue(Long.valueOf(ms));
	}

	public void setNetworkStats(TrafficSource networkStats) {
		this.networkStats = networkStats;
	}

	public void setPlaybackMaxTime(long ms) {
		playMaxTimeProperty.setValue(Long.valueOf(ms));
	}

	public void setPreparingMaxTime(long ms) {
		preparingMaxTimeProperty.setValue(Long.valueOf(ms));
	}

	public void setQuality(VideoQuality quality) {
		// A null quality is stored as UNKNOWN, so the property always receives a value.
		if (quality == null) {
			quality = VideoQuality.UNKNOWN;
		}
		qualityProperty.setValue(Integer.valueOf(quality.getValue()));
	}

	public void setStreamUrls(List<String> urls) {
		this.streamUrls = urls;
	}

	public void setVkontakte(Vkontakte vkontakte) {
		vkontakteProperty.setValue(vkontakte);
	}

	public void setYoutube(Youtube youtube) {
		youtubeProperty.setValue(youtube);
	}

	@Override
	public StreamTester createTest() {
		return Components.component.getStreamTester();
	}

	@Override
	public void fromTest(StreamTester test) {
		super.fromTest(test);
		// Property and tester names differ: bufferingBytes takes getStallCpuTime and playBytes
		// takes getCpuPlayTime, so both sides must change together.
		bufferingBytesProperty.setValue(Long.valueOf(test.getStallCpuTime()));
		bufferingTimeProperty.setValue(Long.valueOf(test.getStallMs()));
		playBytesProperty.setValue(Long.valueOf(test.getCpuPlayTime()));
		playTimeProperty.setValue(Long.valueOf(test.getWallTime()));

		speedProperty.setValue(Integer.valueOf(test.getSpeed()));
		// interruptions holds the tester's buffer count.
		interruptionsProperty.setValue(Integer.valueOf(test.getBufferCount()));
	}

	@Override
	public void toTest(StreamTester test) {
		super.toTest(test);
		// Both values are passed as held, and are null when their setters were never called.
		test.setStreamUrls(streamUrls);
		test.setTrafficSource(networkStats);
		// The three limits go to the tester as maximum position, prepare timeout and buffer
		// timeout, in that order.
		test.setMaxPositionMs(playMaxTimeProperty.getValue().longValue());
		test.setPrepareTimeoutMs(preparingMaxTimeProperty.getValue().longValue());
		test.setBufferTimeoutMs(bufferingMaxTimeProperty.getValue().longValue());
	}
}
