/*
 * Builds tests from a JSON array whose entries each hold a "test" object and an optional "repeat"
 * count. Before each advance, RepeatingTestSequence calls repeatCount for the next position, which
 * loads that entry into currentTest. nextAt then wraps the creator in a JsonTestCreator over the
 * entry's "test" object, and repeats reuse the same entry.
 */
package app.sequence;

import net.dalvetix.TestResult;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.JsonTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class JsonTestSequence extends RepeatingTestSequence<BaseParseTest<? extends TestResult>> {
    private final JSONArray tests;
    private JSONObject currentTest;

    public JsonTestSequence(JSONArray tests) {
        this.tests = tests;
    }

    @Override
    protected BaseParseTest<? extends TestResult> nextAt(TestCreator<BaseParseTest<? extends TestResult>> creator,
                                                         int index) {
        if (currentTest == null) {
            return null;
        }
        JSONObject testObj = currentTest.optJSONObject("test");
        if (testObj == null) {
            return null;
        }
        TestCreator<BaseParseTest<? extends TestResult>> jsonTestCreator = new JsonTestCreator(testObj, creator);
        return super.nextAt(jsonTestCreator, index);
    }

    @Override
    protected int repeatCount(int pos) {
        currentTest = getTestObject(tests, pos);
        if (currentTest == null) {
            return 0;
        }
        // A missing "repeat" means 1, and zero or negative counts also become 1; a non-object
        // entry returns 0, so nextAt finds no current test and that position yields null.
        int count = currentTest.optInt("repeat", 1);
        return count > 0 ? count : 1;
    }

    @Override
    protected int count() {
        return tests.length();
    }

    @Override
    protected TestType typeAt(int index) {
        return TestType.UNKNOWN;
    }

    private JSONObject getTestObject(JSONArray tests, int pos) {
        if (tests.length() <= pos) {
            return null;
        }
        return tests.optJSONObject(pos);
    }
}
