/*
 * Declares five summary grades from BAD to VERY_GOOD; the declared order fixes ordinal() and
 * compareTo.
 */
package pl.rendator.rfbenchmarkstd;

public enum PerformanceTestSummaryResult {

    BAD,
    VERY_SUFFICIENT,
    MODERATE,
    GOOD,
    VERY_GOOD
}
