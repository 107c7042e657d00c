package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import pl.rendator.rfcore.parse.check.template.creator.AbstractTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class TestSequenceTest {
    private final List<TestType> created = new ArrayList<>();

    /** Takes the sequence's tests until it ends or stop is called after the given number. */
    private List<TestType> run(TestSequence sequence, int stopAfter) {
        while (sequence.hasNext()) {
            sequence.next(type -> {
                created.add(type);
                return null;
            });
            if (created.size() == stopAfter) {
                sequence.stop();
            }
        }
        return created;
    }

    @Test
    public void repeatsTheScriptStagesAsTheyAsk() throws Exception {
        // Repeated twice, an entry without a test, and a repeat of zero, which runs once.
        JSONArray stages = new JSONArray("[{\"test\":{\"testType\":\"DOWNLOAD\"},\"repeat\":2},{\"repeat\":3},"
                + "{\"test\":{\"testType\":\"UPLOAD\"},\"repeat\":0}]");
        assertEquals(List.of(TestType.DOWNLOAD, TestType.DOWNLOAD, TestType.UPLOAD),
                run(new JsonTestSequence(stages), -1));

        // A test whose type the script does not name is skipped.
        created.clear();
        assertEquals(List.of(TestType.UPLOAD), run(new JsonTestSequence(new JSONArray(
                "[{\"test\":{\"testType\":\"BOGUS\"}},{\"test\":{\"testType\":\"UPLOAD\"}}]")), -1));
    }

    @Test
    public void repeatsAnEndlessTestUntilStopped() {
        AbstractTestCreator sequence = new AbstractTestCreator() {
            @Override
            protected TestType typeAt(int index) {
                return TestType.PING;
            }
        };
        assertEquals(List.of(TestType.PING, TestType.PING, TestType.PING), run(sequence, 3));
        assertTrue(!sequence.hasNext());
    }
}
