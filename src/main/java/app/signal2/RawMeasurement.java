/*
 * Base class for readings whose value is the raw reading itself, so subclasses only set the unit
 * and the valid range.
 */
package app.signal2;

public class RawMeasurement<TRaw> extends Measurement2<TRaw, TRaw> {
    public RawMeasurement(String label) {
        super(label);
    }

    public RawMeasurement(String label, String unit) {
        super(label, unit);
    }

    @Override
    protected TRaw convert(TRaw rawMeasured) {
        return rawMeasured;
    }
}
