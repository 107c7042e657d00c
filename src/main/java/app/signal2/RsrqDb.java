/*
 * Converts a reading from -34 to 0 into dB by adding 39, negating and halving. For example, -3
 * gives -18.0 dB and 0 gives -19.5 dB.
 */
package app.signal2;

public class RsrqDb extends Measurement2<Integer, Double> {

    public RsrqDb(String label) {
        super(label, "dB");
    }

    @Override
    public String formatValue() {
        if (isInvalid()) {

            return "N/A";
        }

        StringBuilder formattedValue = new StringBuilder();

        // The lowest valid raw value, -34, is printed as ">= -3 dB" instead of its computed value
        // of -2.5.
        if(getRaw() == -34) {

            formattedValue.append(">= -3");

        } else {

            formattedValue.append(getValue());
        }

        formattedValue.append(" ").append(getUnit());
        return formattedValue.toString();
    }

    @Override
    protected Double convert(Integer rawMeasured) {
        if(isInvalid()) {
            return null;
        }

        return -(rawMeasured + 39) / 2D;

    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        return rawMeasured == null || rawMeasured < -34 || rawMeasured > 0;
    }
}
