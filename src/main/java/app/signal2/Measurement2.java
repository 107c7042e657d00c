package app.signal2;

/**
 * A measurement is an abstract class that should help to translate
 * the raw signal value representation of some parameter to sensible, human-readable, real units
 */
public abstract class Measurement2<TRaw, T> {

    private final String label;
    private final String unit;
    private TRaw raw;

    public Measurement2(String label) {
        this(label, null);
    }

    public Measurement2(String label, String unit) {

        this.label = label;
        this.unit = unit;
        this.raw = null;
    }

    /**
     * Converts the raw measured value to the value of the unit defined for this measurement
     */
    protected abstract T convert(TRaw rawMeasured);

    /**
     * Base rule: only null is out of range. Overrides add their own bounds and keep the null
     * check.
     */
    protected boolean isOutOfRange(TRaw rawMeasured) {
        return rawMeasured == null;
    }

    /**
     * Returns the string representation of the raw measurement value
     */
    private String rawText() {

        // An unset value prints "N/A" instead of failing.
        return raw == null ? "N/A" : raw.toString();
    }

    @Override
    public String toString() {

        return new StringBuilder()
                .append(label)
                .append(": ")
                .append(rawText())
                .append(" (")
                .append(formatValue())
                .append(")\n")
                .toString();
    }

    /**
     * Returns a string representation of the converted value with its unit
     * Can be overridden
     */
    public String formatValue() {

        // Checked first so convert is never asked to format an invalid or null reading.
        if(isInvalid()) {

            return "N/A";
        }



        String value = getValue().toString();

        // With no unit the value prints alone, e.g. "42"; with one it prints "42 dB".
        if(unit == null) {

            return value;
        }

        return String.format("%s %s", value, unit);
    }

    /**
     * Returns the actual raw measurement value for this measurement
     */
    public TRaw getRaw() {

        return raw;
    }

    /**
     * Sets the raw value for this measurement
     * Measurement is inherently mutable
     * @param measurement the raw value
     */
    public final void setRaw(TRaw measurement) {

         raw = measurement;

    }

    /**
     * Returns the unit of the converted value
     * Can be overridden
     */
    public String getUnit() {

        return unit;
    }

    /**
     * Returns the converted value in the unit of this measurements
     */
    public T getValue() {

        // Nothing is cached, so each call reflects the latest setRaw.
        return convert(raw);
    }

    /**
     * Whether this measurement is invalid or not
     * Invalidity means that the measurement is out of the expected range for the phenomenon
     */
    public boolean isInvalid() {

        return isOutOfRange(raw);
    }

}
