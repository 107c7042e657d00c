/*
 * Shared date-time formatter with short dates and medium-length times.
 */
package app.di;

import java.text.DateFormat;

public interface DateFormats {
    DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
}
