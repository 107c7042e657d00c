/*
 * Turns an index from 0 to 31 into dBm as two times the index minus 113, so 0 gives -113 and 10
 * gives -93.
 */
package app.signal2;

public class RssiIndex extends Measurement2<Integer, Integer> {
    public RssiIndex(String label) {
        super(label, "dBm");
    }

    @Override
    public String formatValue() {
        if (isInvalid()) {

            return "N/A";
        }

        StringBuilder formattedValue = new StringBuilder();

        // The top index, 31, would compute to -51 but is printed as "> -51 dBm".
        if(getRaw() == 31) {

            formattedValue.append("> -51");

        } else {

            formattedValue.append(getValue());
        }

        formattedValue.append(" ").append(getUnit());

        return formattedValue.toString();
    }

    @Override
    protected Integer convert(Integer rawMeasured) {
        if(isInvalid()){
            return null;
        }

        return 2 * rawMeasured -113 ;

    }

    @Override
    protected boolean isOutOfRange(Integer rawMeasured) {
        return rawMeasured == null || rawMeasured < 0 || rawMeasured > 31;
    }
}
