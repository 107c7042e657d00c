/*
 * Passes a dBm reading through unchanged. Only readings from -120 to 0 inclusive are valid.
 */
package app.signal2;

public class RssiDbm extends RawMeasurement<Integer> {
    public RssiDbm(String label) {
        super(label, "dBm");
    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        return rawMeasured == null || rawMeasured > 0 || rawMeasured < -120;
    }
}
