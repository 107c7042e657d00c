/*
 * Passes a dBm reading through unchanged. Only readings from -140 to -44 inclusive are valid.
 */
package app.signal2;

public class RsrpDbm extends RawMeasurement<Integer> {
    public RsrpDbm(String label) {
        super(label, "dBm");
    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        return rawMeasured == null || rawMeasured < -140 || rawMeasured > -44;
    }
}
