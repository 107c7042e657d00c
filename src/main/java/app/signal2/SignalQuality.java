/*
 * Turns a quality code from 0 to 7 into a percentage. formatValue prints a bound for the code,
 * each bound double the one before, and getValue returns one representative number per code.
 */
package app.signal2;

public class SignalQuality extends Measurement2<Integer, Double> {
    public SignalQuality(String label) {
        super(label, "%");
    }

    @Override
    public String formatValue() {
        if (isInvalid()) {

            return "N/A";
        }

        StringBuilder formattedValue = new StringBuilder();

        // For example, code 3 prints "< 1.6 %" while getValue returns 1.13; codes 0 to 6 each
        // print their own upper bound.
        switch (getRaw()) {
            case 0:
                formattedValue.append("< 0.2");
                break;
            case 1:
                formattedValue.append("< 0.4");
                break;
            case 2:
                formattedValue.append("< 0.8");
                break;
            case 3:
                formattedValue.append("< 1.6");
                break;
            case 4:
                formattedValue.append("< 3.2");
                break;
            case 5:
                formattedValue.append("< 6.4");
                break;
            case 6:
                formattedValue.append("< 12.8");
                break;
            // Only code 7 reaches this branch, because the range check has already rejected
            // anything above 7.
            default:
                formattedValue.append(">= 12.8");
        }

        formattedValue.append(" ").append(getUnit());
        return formattedValue.toString();
    }

    @Override
    protected Double convert(Integer rawMeasured) {
        if (isInvalid()) {
            return null;
        }

        // For codes 0 to 6, the returned number lies below the bound that formatValue prints for
        // the same code, while code 7 gives 18.1, above its 12.8 floor.
        switch (rawMeasured) {
            case 0:
                return 0.14D;
            case 1:
                return 0.28D;
            case 2:
                return 0.57D;
            case 3:
                return 1.13D;
            case 4:
                return 2.26D;
            case 5:
                return 4.53D;
            case 6:
                return 9.05D;
            default:
                return 18.1D;
        }
    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        // A null, negative or above-7 code is invalid, which gives N/A text and a null value.
        return rawMeasured == null || rawMeasured < 0 || rawMeasured >7;
    }
}
