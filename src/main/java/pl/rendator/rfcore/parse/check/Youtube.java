/*
 * Web video test whose createTest builds a YoutubeTest extractor for the configured URL, and whose
 * setTestCreator wraps the given creator so every Streaming model it makes carries a
 * back-reference to this record. The extractor rewrites escaped ampersands in stream names.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import live.ValueStore;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

@ParseClassName(Youtube.PARSE_CLASS_NAME)
public class Youtube extends BaseWebVideoTest<Youtube.YoutubeTest> {

    public static final String PARSE_CLASS_NAME = "Youtube";

    public static ValueStore<Youtube> createFactory() {
        return BaseMultiTest.createDefaultMultiFactory(Youtube.class, PARSE_CLASS_NAME);
    }

    @Override
    public BaseParseTest.TestType2 getType() {
        return BaseParseTest.TestType2.YOUTUBE;
    }

    @Override
    public YoutubeTest createTest() {
        return new YoutubeTest(getUrl());
    }

    @Override
    public void setTestCreator(TestCreator<Streaming> creator) {
        // The wrapper delegates to the original creator and then links the model, so callers of
        // the creator need not set the link themselves.
        super.setTestCreator(new DelegatingTestCreator<Streaming>(creator) {

            @Override
            public Streaming create(TestType type) {
                Streaming model = super.create(type);
                model.setYoutube(Youtube.this);
                return model;
            }
        });
    }

    public class YoutubeTest extends BaseWebVideoTest.RegexExtractor {

        protected YoutubeTest(String url) {
            super(url);
        }

        @Override
        protected String normalizeStreamName(String rawName) {
            return super.normalizeStreamName(rawName).replace("\\u0026", "&");
        }
    }
}
