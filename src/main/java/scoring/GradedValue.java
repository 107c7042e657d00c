/*
 * Immutable grading outcome for one measurement: a value, an extra figure, a Rating and two flags.
 */
package scoring;

import androidx.annotation.NonNull;

import app.parse.Rating;

public class GradedValue {
    /**
     * The constructor is private, so only these two constants set a flag: PENDING alone is valid,
     * FAILED alone is failed, and of() leaves both false.
     */
    public static final GradedValue PENDING = new GradedValue(false, true, null, null, Rating.UNKNOWN);
    public static final GradedValue FAILED = new GradedValue(true, false, null, null, Rating.VERY_BAD);

    public final Double value;
    public final Double extra;
    public final Rating grade;
    public final boolean failed;
    public final boolean valid;

    private GradedValue(boolean failed, boolean valid, Double value, Double extra, Rating grade) {
        this.value = value;
        this.extra = extra;
        this.grade = grade;
        this.failed = failed;
        this.valid = valid;
    }

    /**
     * Value and extra may be null; nothing here checks them.
     */
    public static GradedValue of(Double value, Double extra, Rating grade) {
        return new GradedValue(false, false, value, extra, grade);
    }

    @NonNull
    @Override
    public String toString() {
        return "ValueM{" +
                "value='" + value + '\'' +
                ", extra='" + extra + '\'' +
                ", grade=" + grade +
                '}';
    }
}
