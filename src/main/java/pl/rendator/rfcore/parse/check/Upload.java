/*
 * Parse-stored upload speed test: it holds a post length, takes its UploadConfig from the current
 * target, and fills that config with the target's upload port and the post length before a run.
 * Two static queries read Upload rows, one as plain ParseObjects found by class name and one typed
 * as Upload.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import live.ValueStore;
import pl.rendator.rfcore.parse.Property.IntegerProperty;
import net.dalvetix.UploadConfig;

@ParseClassName(Upload.PARSE_CLASS_NAME)
public class Upload extends BaseParseSpeedTest<UploadConfig> {

    public static final String PARSE_CLASS_NAME = "Upload";

    public static ValueStore<Upload> createFactory() {
        return BaseParseTest.createTestFactory(Upload.class, PARSE_CLASS_NAME);
    }

    public static ParseQuery<ParseObject> getQuery() {
        return ParseQuery.getQuery(PARSE_CLASS_NAME);
    }

    public static ParseQuery<Upload> getUploadQuery() {
        return ParseQuery.getQuery(Upload.class);
    }

    /**
     * Backed by the "postLength" field of this Parse object.
     */
    private final IntegerProperty postLengthProperty = new IntegerProperty(this, "postLength");

    public int getPostLength() {
        return postLengthProperty.getValue();
    }

    @Override
    public BaseParseTest.TestType2 getType() {
        return BaseParseTest.TestType2.UPLOAD;
    }

    public void setPostLength(Integer postLength) {
        postLengthProperty.setValue(postLength);
    }

    @Override
    public UploadConfig createTest() {
        return getTarget().getUploadTest();
    }

    @Override
    public void toTest(UploadConfig test) {
        // Base fields are applied first, and the upload port and size are then set on top of them.
        super.toTest(test);
        test.setPort(getTarget().getUploadPort());
        test.setUploadSize(getPostLength());
    }
}
