/*
 * Keeps a Long reading unchanged and renders it through the shared DateFormats.dateTimeFormat, or
 * as N/A when the reading is null.
 */
package app.signal2;

import app.di.DateFormats;

public class ByteCount extends RawMeasurement<Long> {
    public ByteCount(String label) {
        super(label, null);
    }

    @Override
    public String formatValue() {
        if (isInvalid()) {
            return "N/A";
        }

        return DateFormats.dateTimeFormat.format(getRaw()) ;
    }
}
