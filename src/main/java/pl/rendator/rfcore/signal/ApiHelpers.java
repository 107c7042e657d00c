package pl.rendator.rfcore.signal;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.CompletableFuture;

/**
 * Static pass-through helpers. Each one only delegates or constructs, and noOp does nothing.
 */
@SuppressWarnings("unused")
public final class ApiHelpers {

    /**
     * Delegates directly to classValue.get(type). Typed as ClassValue, which the coroutine
     * library's internal cache class extends.
     */
    public static Object get(ClassValue classValue, Class type) {
        return classValue.get(type);
    }

    public static PriorityQueue newPriorityQueue(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    public static CompletableFuture newCompletableFuture() {
        return new CompletableFuture();
    }

    public static void noOp() {
    }

}
