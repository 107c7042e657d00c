/*
 * Converts the core library's BaseParseTest.TestType2 values into the SDK's TestType. It holds no
 * state, and its empty injectable constructor lets Dagger create it.
 */
package app.di4;

import javax.inject.Inject;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.sdk.TestType;

public class TestTypeMapper {
    @Inject
    public TestTypeMapper() {
    }

    public TestType toTestType(BaseParseTest.TestType2 type) {
        // Null is mapped to UNKNOWN before the switch, because switching on a null enum would
        // throw NullPointerException.
        if (type == null) {
            return TestType.UNKNOWN;
        }
        switch (type) {
            case LATENCY:
                return TestType.LATENCY;
            case DOWNLOAD:
                return TestType.DOWNLOAD;
            case UPLOAD:
                return TestType.UPLOAD;
            case COMPOSITE:
                return TestType.COMPOSITE;
            // Both preparatory kinds collapse into PREPARE, so the mapping cannot be reversed for
            // them. Any value not listed here falls through to UNKNOWN.
            case WARM_UP:
            case BEST_TARGET:
                return TestType.PREPARE;
            case STREAMING:
                return TestType.STREAMING;
            case YOUTUBE:
                return TestType.YOUTUBE;
            case VKONTAKTE:
                return TestType.VKONTAKTE;
            default:
                return TestType.UNKNOWN;
        }
    }
}
