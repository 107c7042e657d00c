/*
 * Records a download speed measurement for a target, adding a file name to the shared speed-test
 * settings. createTest takes the target's download test. toTest fills in the base settings first,
 * then the target's download port and the stored file, so a target must be set beforehand.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import live.ValueStore;

import pl.rendator.rfcore.parse.Property.StringProperty;

import net.dalvetix.FileSettings;

/**
 * Pomiar prędkości pobierania
 */
@ParseClassName(Download.PARSE_CLASS_NAME)
public class Download extends BaseParseSpeedTest<FileSettings> {

	public static final String PARSE_CLASS_NAME = "Download";

	public static ValueStore<Download> createFactory() {
		return createTestFactory(Download.class, PARSE_CLASS_NAME);
	}

	public static ParseQuery<Download> getDownloadQuery() {
		return ParseQuery.getQuery(Download.class);
	}

	/**
	 * Untyped query by class name, unlike getDownloadQuery, which returns Download instances.
	 */
	public static ParseQuery<ParseObject> getQuery() {
		return ParseQuery.getQuery(Download.PARSE_CLASS_NAME);
	}

	private final StringProperty fileProperty = new StringProperty(this, "file");

	public String getFile() {
		return fileProperty.getValue();
	}

	@Override
	public TestType2 getType() {
		return TestType2.DOWNLOAD;
	}

	public void setFile(String file) {
		fileProperty.setValue(file);
	}

	@Override
	public FileSettings createTest() {
		return getTarget().getDownloadTest();
	}

	@Override
	public void toTest(FileSettings test) {
		super.toTest(test);
		test.setPort(getTarget().getDownloadPort());
		test.setFile(getFile());
	}
}
