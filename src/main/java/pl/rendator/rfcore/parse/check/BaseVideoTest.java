/*
 * Keeps a video test's settings (page url, requested qualities, playback time limit) and hands
 * them to a StreamExtractor, which turns a web page into a streaming test sequence. toTest copies
 * the qualities and time limit into the extractor before the base class continues, and setHeaders
 * passes request headers straight to the current runner. When the runner asks for a sequence,
 * getFallbackProvider downloads the page and lets a subclass split it into raw stream entries. It
 * has the subclass parse each entry into a QualityUrl, then groups the resulting URLs by requested
 * quality. setRequestedQualities must have been called on the extractor before
 * getFallbackProvider, since that method walks the list.
 */
package pl.rendator.rfcore.parse.check;

import android.util.Pair;

import app.logging.Log2;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.Property.LongProperty;
import pl.rendator.rfcore.parse.Property.StringProperty;
import app.sequence.StreamingTestSequence;
import app.sequence.TestSequence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for video streaming tests.
 */
public abstract class BaseVideoTest<IT extends BaseVideoTest.StreamExtractor> extends BaseMultiTest<IT, Streaming> {

	private static final String TAG = "BaseVideoTest";
	private boolean pro = false;
	private List<VideoQuality> requestedQualities;
	private final StringProperty urlProperty = new StringProperty(this, "url");
	LongProperty playbackMaxTimeProperty = new LongProperty(this, "playMaxTime");

	public long getPlaybackMaxTime() {
		return playbackMaxTimeProperty.getValue().longValue();
	}

	/**
	 * Returns the requested video qualities.
	 */
	public List<VideoQuality> getRequestedVideoQualities() {
		return requestedQualities;
	}

	public String getUrl() {
		return urlProperty.getValue();
	}

	@Override
	public boolean isReady() {
		// A test with no requested qualities, null or empty, is never ready, because the extractor
		// would have no quality to look up.
		if (requestedQualities == null || requestedQualities.isEmpty()) {
			return false;
		}
		return super.isReady();
	}

	public void setHeaders(Map<String, String> headers) {
		// Headers go to the runner returned by getTest(), where fetchPage adds each one to the
		// page request.
		getTest().setHeaders2(headers);
	}

	public void setPlaybackMaxTime(long playTime) {
		playbackMaxTimeProperty.setValue(Long.valueOf(playTime));
	}

	public void setPro(boolean pro) {
		this.pro = pro;
	}

	/**
	 * Sets the requested video qualities.
	 */
	public void setRequestedVideoQualities(List<VideoQuality> requestedQualities) {
		this.requestedQualities = requestedQualities;
	}

	public void setUrl(String url) {
		urlProperty.setValue(url);
	}

	@Override
	public void toTest(IT test) {
		test.setRequestedQualities(requestedQualities);
		test.setPlaybackMaxTime2(playbackMaxTimeProperty.getValue().longValue());
		super.toTest(test);
	}

	public abstract static class StreamExtractor extends TestRunner<Streaming> {
		/**
		 * Page address fixed at construction; a null value keeps isReady false.
		 */
		private final String url;
		private List<VideoQuality> qualities;

		private Map<String, String> headers;
		private long playbackMaxTime;
		/**
		 * Filled by getFallbackProvider from the fetched page and read by qualityUrls; it stays
		 * null until then, or when findStreamUrls returns null.
		 */
		private List<QualityUrl> adaptiveInfo;

		protected StreamExtractor(String url) {
			this.url = url;
		}

		/**
		 * Returns null when the url does not parse or the page cannot be read. Otherwise each
		 * requested quality with at least one matching URL becomes one pair, in the order of the
		 * requested list, and qualities without a URL are dropped. For example, with entries
		 * labelled 720p (a), 360p (b) and 720p (c) and requested qualities 720p and 1080p, the
		 * sequence gets one pair, 720p with [a, c], provided fromLabel maps that label to the
		 * requested constant.
		 */
		@Override
		protected TestSequence<Streaming> getFallbackProvider(TestCreator<Streaming> creator) {
			URL pageUrl;
			try {
				pageUrl = new URL(url);
			} catch (MalformedURLException e) {
				Log2.debug(TAG, "Wrong url ", e);
				return null;
			}

			String html = fetchPage(pageUrl);
			if (html == null) {
				return null;
			}

			List<Pair<VideoQuality, List<String>>> streamInfo = new ArrayList<Pair<VideoQuality, List<String>>>();
			adaptiveInfo = parseAdaptiveInfo(html);

			for (VideoQuality q : qualities) {
				List<String> urls = qualityUrls(q);
				Log2.debug(TAG, "Quality: " + q + " -> " + urls.size());
				if (urls.isEmpty()) {
					continue;
				}
				Pair<VideoQuality, List<String>> pair = new Pair<VideoQuality, List<String>>(q, urls);
				streamInfo.add(pair);
			}
			// playbackMaxTime is whatever setPlaybackMaxTime2 stored, or zero if it was never
			// called.
			return new StreamingTestSequence(streamInfo, playbackMaxTime);
		}

		public void setPlaybackMaxTime2(long playbackMaxTime) {
			this.playbackMaxTime = playbackMaxTime;
		}

		/**
		 * Entries for which parseQualityUrl returns null are skipped. A null list from
		 * findStreamUrls yields null rather than an empty list, and qualityUrls treats that as no
		 * URLs at all.
		 */
		protected List<QualityUrl> parseAdaptiveInfo(String html) {
			List<String> streams = findStreamUrls(html);
			if (streams == null) {
				Log2.debug(TAG, "Adaptive info is null");
				return null;
			}
			List<QualityUrl> info = new ArrayList<QualityUrl>();
			for (String stream : streams) {
				QualityUrl qualityUrl = parseQualityUrl(stream);
				if (qualityUrl != null) {
					info.add(qualityUrl);
				}
			}
			return info;
		}

		@Override
		public boolean isReady() {
			if (url == null) {
				return false;
			}
			return super.isReady();
		}

		/**
		 * Each label is mapped through VideoQuality.fromLabel and compared by reference with the
		 * requested quality; an unset adaptiveInfo gives an empty list.
		 */
		private List<String> qualityUrls(VideoQuality quality) {
			List<String> urls = new ArrayList<String>();
			if (adaptiveInfo == null) {
				return urls;
			}
			for (QualityUrl qualityUrl : adaptiveInfo) {
				VideoQuality q = VideoQuality.fromLabel(qualityUrl.getQuality());
				if (q == quality) {
					urls.add(qualityUrl.getUrl2());
				}
			}
			return urls;
		}

		/**
		 * Reads the whole page body into one string, without line breaks.
		 */
		private String fetchPage(URL pageUrl) {
			Log2.debug(TAG, "Reading " + pageUrl);
			if (pageUrl == null) {
				return null;
			}
			StringBuffer bodyBuffer = new StringBuffer();
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) pageUrl.openConnection();
				// Ten-second limits for both connecting and reading, so an unresponsive host ends
				// in an IOException instead of blocking the test.
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);
				con.setInstanceFollowRedirects(true);
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						con.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				// Bytes are decoded with the platform default charset, and readLine strips
				// terminators, so regex subclasses see the whole page as one line.
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String line = "";
				while ((line = reader.readLine()) != null) {
					bodyBuffer.append(line);
				}
			} catch (IOException e) {
				Log2.debug(TAG, "Failed to open url: ", e);
				return null;
			} finally {
				// The connection is released on success and on failure alike.
				if (con != null) {
					con.disconnect();
				}
			}
			return bodyBuffer.toString();
		}

		public void setRequestedQualities(List<VideoQuality> requestedQualities) {
			this.qualities = requestedQualities;
		}

		public void setHeaders2(Map<String, String> headers) {
			this.headers = headers;
		}

		protected abstract QualityUrl parseQualityUrl(String stream);

		/**
		 * Returns the raw stream entries found in the page content.
		 */
		protected abstract List<String> findStreamUrls(String html);
	}

	/**
	 * Immutable pair of a quality label and its stream URL, built by parseQualityUrl and read back
	 * by qualityUrls.
	 */
	public static class QualityUrl {

		private final String quality;
		private final String url;

		public QualityUrl(String quality, String url) {
			this.quality = quality;
			this.url = url;
		}

		public String getQuality() {
			return quality;
		}

		public String getUrl2() {
			return url;
		}
	}
}
