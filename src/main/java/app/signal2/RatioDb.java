/*
 * Reports a reading given in tenths of a dB as dB, so -125 becomes -12.5 dB. Only readings from
 * -160 to 0 are valid; any other reading gives a null value and N/A.
 */
package app.signal2;

public class RatioDb extends Measurement2<Integer, Double> {

    public RatioDb(String label) {
        super(label, "dB");
    }

    @Override
    protected Double convert(Integer rawMeasured) {

        if(isInvalid()) {
            return null;
        }

        return rawMeasured / 10D;
    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        return rawMeasured == null || rawMeasured > 0 || rawMeasured < -160 ;
    }
}
