/*
 * Passes a dB reading through unchanged. A null reading, or any reading of -1 or higher, is
 * invalid.
 */
package app.signal2;

public class SnrDb extends RawMeasurement<Integer> {
    public SnrDb(String label) {
        super(label, "dB");
    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        return rawMeasured == null || rawMeasured >= -1;
    }
}
