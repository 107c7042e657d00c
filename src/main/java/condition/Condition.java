/*
 * A boolean test whose default implementation always reports being satisfied.
 */
package condition;

public interface Condition {
    default boolean isSatisfied() {
        return true;
    }
}
