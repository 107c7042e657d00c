/*
 * Web video test whose createTest builds a VkontakteTest extractor for the configured URL, and
 * whose setTestCreator wraps the given creator so each Streaming model it creates is linked back
 * to this record. The extractor strips backslashes from stream names.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseClassName;

import live.ValueStore;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

@ParseClassName(Vkontakte.PARSE_CLASS_NAME)
public class Vkontakte extends BaseWebVideoTest<Vkontakte.VkontakteTest> {

    public static final String PARSE_CLASS_NAME = "Vkontakte";

    public static ValueStore<Vkontakte> createFactory() {
        return BaseMultiTest.createDefaultMultiFactory(Vkontakte.class, PARSE_CLASS_NAME);
    }

    @Override
    public BaseParseTest.TestType2 getType() {
        return BaseParseTest.TestType2.VKONTAKTE;
    }

    @Override
    public Vkontakte.VkontakteTest createTest() {
        return new Vkontakte.VkontakteTest(getUrl());
    }

    @Override
    public void setTestCreator(TestCreator<Streaming> creator) {
        // The wrapper calls the original creator first and then sets the back-reference, so every
        // model made through this creator points at this test.
        super.setTestCreator(new DelegatingTestCreator<Streaming>(creator) {

            @Override
            public Streaming create(TestType type) {
                Streaming model = super.create(type);
                model.setVkontakte(Vkontakte.this);
                return model;
            }
        });
    }

    public class VkontakteTest extends BaseWebVideoTest.RegexExtractor {

        protected VkontakteTest(String url) {
            super(url);
        }

        @Override
        protected String normalizeStreamName(String rawName) {
            return super.normalizeStreamName(rawName).replace("\\", "");
        }
    }
}
