/*
 * Converts a non-negative Long reading to a Double by dividing it by 125000, so 250000 gives 2.0.
 * A null or negative reading gives a null value and the text N/A.
 */
package app.signal2;

public class BitrateValue extends Measurement2<Long, Double> {
    public BitrateValue(String label, String unit) {
        super(label, unit);
    }

    @Override
    protected Double convert(Long rawMeasured) {

        if(isInvalid()){
            return null;
        }

        return rawMeasured / 125000D;
    }

    @Override
    protected boolean isOutOfRange(Long rawMeasured) {

        return rawMeasured == null || rawMeasured < 0;
    }
}
