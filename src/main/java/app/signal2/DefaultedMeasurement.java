/*
 * Holds a reading that starts at a chosen default, and that default counts as invalid just as null
 * does. While the reading is invalid the value falls back to the default, but the formatted text
 * reads N/A.
 */
package app.signal2;

public class DefaultedMeasurement<TRaw> extends RawMeasurement<TRaw> {

    private final TRaw defaultValue;

    public DefaultedMeasurement(String label, String unit, TRaw defaultValue) {
        super(label, unit);

        this.defaultValue = defaultValue;

        setRaw(defaultValue);
    }

    @Override
    protected TRaw convert(TRaw rawMeasured) {
        return isInvalid() ? defaultValue : rawMeasured;
    }

    @Override
    protected boolean isOutOfRange(TRaw rawMeasured) {
        return rawMeasured == null || rawMeasured.equals(defaultValue);
    }
}
