/*
 * Builds Condition trees from JSON by looking up signals by name in a SignalStore. An array
 * becomes an any-of over its entries, and each object becomes an all-of over its keys, where a key
 * names a signal and its value is the expected value. Unknown signal names are logged and dropped.
 * Results with no parts collapse to the shared emptyCondition, and results with one part are
 * returned unwrapped. A signal's value is read at each isSatisfied call, not at parse time, so the
 * same tree can be evaluated again.
 */
package condition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.SignalStore;

import app.logging.Log2;

public class ConditionParser {
    public static final String logTag = "a";

    /**
     * Keeps the default, so it is always satisfied; parseArray compares against it by identity to
     * drop entries that produced nothing.
     */
    public static final Condition emptyCondition = new Condition() {};

    private final SignalStore signalStore;

    @Inject
    public ConditionParser(SignalStore signalStore) {
        this.signalStore = signalStore;
    }

    public Condition parseArray(JSONArray array) {
        if (array == null) {
            return emptyCondition;
        }

        List<Condition> conditions = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            // Entries that are not objects give null here, and parseObject maps null to
            // emptyCondition, so they are skipped.
            JSONObject object = array.optJSONObject(i);
            Condition condition = parseObject(object);
            if (condition != emptyCondition) {
                conditions.add(condition);
            }
        }

        // For example, [{}, {"a":1}] with "a" known leaves one condition, which is returned as is
        // instead of being wrapped in AnyCondition.
        if (conditions.size() == 0) {
            return emptyCondition;
        } else if (conditions.size() == 1) {
            return conditions.get(0);
        } else {
            return new AnyCondition(conditions);
        }
    }

    public Condition parseObject(JSONObject object) {
        if (object == null) {
            return emptyCondition;
        }

        List<Condition> conditions = new ArrayList<>();

        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String signalName = iterator.next();
            SignalStore.Signal<?> signal = signalStore.forName(signalName);
            if (signal == null) {
                Log2.info(logTag, "Unknown signal " + signalName);
                continue;
            }
            // The expected value is kept as a raw JSON value and compared later by its string
            // form.
            conditions.add(new SignalCondition<>(signal, object.opt(signal.getName())));
        }

        if (conditions.size() == 0) {
            return emptyCondition;
        } else if (conditions.size() == 1) {
            return conditions.get(0);
        } else {
            return new AllCondition(conditions);
        }
    }

    private static class SignalCondition<T> implements Condition {
        public final SignalStore.Signal<T> signal;
        public final Object expected;

        public SignalCondition(SignalStore.Signal<T> signal, Object expected) {
            this.signal = signal;
            this.expected = expected;
        }

        @Override
        public boolean isSatisfied() {
            T value = signal.getValue().getValue();
            // If either side is null, the condition holds only when both are null.
            if (value == null || expected == null) {
                return expected == value;
            } else {
                // Compares trimmed strings without case, so a value of 5 matches an expected " 5
                // ", and "ON" matches "on".
                return value.toString().trim().equalsIgnoreCase(expected.toString().trim());
            }
        }
    }

    private static class AllCondition implements Condition {
        private final List<Condition> conditions;

        public AllCondition(List<Condition> conditions) {
            this.conditions = conditions;
        }

        @Override
        public boolean isSatisfied() {
            // Stops at the first unsatisfied part; an empty list counts as satisfied.
            for (Condition condition : conditions) {
                if (!condition.isSatisfied()) {
                    return false;
                }
            }
            return true;
        }
    }

    private static class AnyCondition implements Condition {
        private final List<Condition> conditions;

        public AnyCondition(List<Condition> conditions) {
            this.conditions = conditions;
        }

        @Override
        public boolean isSatisfied() {
            // An empty list is treated as satisfied; the parser itself only builds this class with
            // two or more parts.
            if (conditions.size() == 0) {
                return true;
            }
            for (Condition condition : conditions) {
                if (condition.isSatisfied()) {
                    return true;
                }
            }
            return false;
        }
    }
}
