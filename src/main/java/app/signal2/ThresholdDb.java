/*
 * Keeps an integer dB reading unchanged and shows it with its unit. A null reading, or one outside
 * the checked range, shows as N/A.
 */
package app.signal2;

public class ThresholdDb extends RawMeasurement<Integer> {
    public ThresholdDb(String label) {
        super(label, "dB");
    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        // Valid readings are -100..300.
        return rawMeasured == null || rawMeasured < -100 || rawMeasured > 300;
    }
}
