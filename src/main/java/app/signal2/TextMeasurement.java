/*
 * Holds text as-is with no unit; only null counts as invalid.
 */
package app.signal2;

public class TextMeasurement extends RawMeasurement<String> {
    public TextMeasurement(String label) {
        super(label);
    }
}
