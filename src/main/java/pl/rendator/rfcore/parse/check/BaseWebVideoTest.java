/*
 * Provides a regex-driven StreamExtractor, with three patterns set on the outer test deciding how
 * a page is split into stream entries and how each entry yields a quality label and a URL.
 * RegexExtractor is an inner class, so every extractor reads the patterns of the test that created
 * it, and all three setters must have run before extraction starts. A pattern string that fails to
 * compile is replaced by FALLBACK_PATTERN instead of raising an error.
 */
package pl.rendator.rfcore.parse.check;

import android.net.Uri;

import app.logging.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Base class for testing videos from web pages.
 * 
 * Contains methods to configure the stream, format and url patterns.
 */
public abstract class BaseWebVideoTest<IT extends BaseWebVideoTest.RegexExtractor> extends BaseVideoTest<BaseWebVideoTest.RegexExtractor> {

	/** Used when a configured pattern does not compile. */
	private static final Pattern FALLBACK_PATTERN = Pattern.compile("_unknown_pattern_");
	private static final String TAG = "BaseWebVideoTest";

	private Pattern formatPattern;
	private Pattern streamPattern;
	private Pattern urlPatternPattern;

	public void setFormatPattern(String pattern) {
		formatPattern = compilePattern(pattern);
	}

	public void setStreamPattern(String pattern) {
		streamPattern = compilePattern(pattern);
	}

	public void setUrlPatternPattern(String pattern) {
		urlPatternPattern = compilePattern(pattern);
	}

	private Pattern compilePattern(String pattern) {
		try {
			return Pattern.compile(pattern);
		} catch (PatternSyntaxException e) {
			return FALLBACK_PATTERN;
		}
	}

	public class RegexExtractor<T> extends StreamExtractor {

		protected RegexExtractor(String url) {
			super(url);
		}

		@Override
		protected QualityUrl parseQualityUrl(String stream) {
			// Both patterns need a capture group, and only the first match of each is used. The
			// format group gets "p" appended, so a captured "720" becomes the label "720p", and
			// the URL group is percent-decoded with Uri.decode.
			Matcher matcherFormat = formatPattern.matcher(stream);
			Matcher matcherUrl = urlPatternPattern.matcher(stream);
			QualityUrl item = null;
			if (matcherFormat.find() && matcherUrl.find()) {
				String quality = matcherFormat.group(1) + "p";
				String url = matcherUrl.group(1);
				url = Uri.decode(url);
				Log2.debug(TAG, "quality: " + quality + ", url: " + url);
				item = new QualityUrl(quality, url);
			}
			return item;
		}

		@Override
		protected List<String> findStreamUrls(String html) {
			// Collects group 1 of every match in page order, passing each through
			// normalizeStreamName; a page with no match gives an empty list, not null.
			Matcher matcherStream = streamPattern.matcher(html);
			List<String> streams = new ArrayList<String>();
			while (matcherStream.find()) {
				String group = matcherStream.group(1);
				group = normalizeStreamName(group);
				streams.add(group);
			}
			return streams;
		}

		/**
		 * Hook for subclasses to rewrite a captured entry before it is parsed; here it returns the
		 * entry unchanged.
		 */
		protected String normalizeStreamName(String stream) {
			return stream;
		}
	}
}
