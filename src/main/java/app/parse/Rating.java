/*
 * Ordered rating scale from VERY_BAD up to VERY_GOOD, with UNKNOWN first at ordinal 0.
 */
package app.parse;

public enum Rating {
    UNKNOWN,
    VERY_BAD,
    BAD,
    AVERAGE,
    GOOD,
    VERY_GOOD
}
