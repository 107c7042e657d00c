/*
 * Passes an integer dB reading through unchanged. Only readings from 0 to 8 inclusive are valid.
 */
package app.signal2;

public class PowerLevelDb extends RawMeasurement<Integer> {
    public PowerLevelDb(String label) {
        super(label, "dB");
    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        return rawMeasured == null || rawMeasured > 8 || rawMeasured < 0;
    }
}
