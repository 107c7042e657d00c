/*
 * Maps integer codes to labels from a SparseArray and shows the label as the formatted text, while
 * getValue still returns the raw integer.
 */
package app.signal2;

import android.util.SparseArray;

public class EnumMeasurement extends RawMeasurement<Integer> {

    private final SparseArray<String> labels ;

    public EnumMeasurement(String label, SparseArray<String> labels) {
        super(label, null);
        this.labels = labels;
    }

    /**
     * Falls back to the decimal digits when there is no table or no entry for the code, so 7 gives
     * "7".
     */
    private String labelFor(int value) {

        if(labels == null) {

            return  Integer.toString(value);
        }

        String label = labels.get(value);

        return (label == null)
                ? Integer.toString(value)
                : label;
    }

    @Override
    public String formatValue() {

        if(isInvalid()) {

            return "N/A";
        }

        // The int unboxing here is reached only after the invalid check has ruled out null.
        return labelFor(getRaw());
    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        // A code is valid only if the table exists and holds a label for that code.
        return
                (rawMeasured == null) ||
                        (labels == null) || (labels.get(rawMeasured) == null);
    }
}
