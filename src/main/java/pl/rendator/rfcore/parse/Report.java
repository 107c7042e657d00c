/*
 * Keeps a report record with a category, place, address, info text and line1Number, each in a
 * Property wrapper. The Category and Place enums store integer codes and pair each with a string
 * resource id; reading a code back goes through fromCode, which falls back to OTHER for codes it
 * does not know. createFactory builds the default ValueStore through BaseParseReport for this
 * class and class name.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import pl.rendator.sdk.R;

import live.ValueStore;

@ParseClassName(Report.PARSE_CLASS_NAME)
public class Report extends BaseReport {

    public static final String PARSE_CLASS_NAME = "Report";

    /**
     * The codes do not follow declaration order and 1 is not used, so a stored 1 reads back as
     * OTHER.
     */
    public static enum Category {

        DROPPED_CALL(3, R.string.report_category_dropped_call),
        BLOCKED_OUTGOING_CALL(4, R.string.report_category_blocked_outgoing_call),
        SLOW_DATA_TRANSFER(0, R.string.report_category_slow_data_transfer),
        POOR_VOICE_QUALITY(2, R.string.report_category_poor_voice_quality),
        WEAK_SIGNAL(7, R.string.report_category_weak_signal),
        NO_SERVICE(5, R.string.report_category_no_service),
        OTHER(6, R.string.report_category_other);

        private final int code;
        /**
         * Kept alongside the code but never read in this class.
         */
        @SuppressWarnings("unused")
        private final int labelId;

        private Category(final int code, final int labelId) {
            this.code = code;
            this.labelId = labelId;
        }

        /**
         * A linear search over all constants; for example, code 7 gives WEAK_SIGNAL and code 9
         * gives OTHER.
         */
        public static Category fromCode(final int code) {
            for (final Category category : Category.values()) {
                if (category.code == code) {
                    return category;
                }
            }

            return Category.OTHER;
        }

        public int getCode() {
            return code;
        }

    }

    /**
     * Codes are 0, 1, 4 and 5, so stored values 2 or 3 read back as OTHER.
     */
    public static enum Place {

        OUTDOOR(0, R.string.report_place_outdoors),
        INDOOR(1, R.string.report_place_indoors),
        CAR(4, R.string.report_place_car),
        OTHER(5, R.string.report_place_other);

        private final int code;

        @SuppressWarnings("unused")
        private final int labelId;

        private Place(final int code, final int labelId) {
            this.code = code;
            this.labelId = labelId;
        }

        public static Place fromCode(final int code) {
            for (final Place mark : Place.values()) {
                if (mark.code == code) {
                    return mark;
                }
            }

            return Place.OTHER;
        }

        public int getCode() {
            return code;
        }

    }

    public static ValueStore<Report> createFactory() {
        return BaseParseReport.createDefaultFactory(Report.class, PARSE_CLASS_NAME);
    }

    private final Property.IntegerProperty category = new Property.IntegerProperty(this, "category");
    private final Property.IntegerProperty place = new Property.IntegerProperty(this, "place");
    private final Property.StringProperty address = new Property.StringProperty(this, "address");
    private final Property.StringProperty info = new Property.StringProperty(this, "info");
    /**
     * A separate copy of the value on the report itself, stored under its own key.
     */
    private final Property.StringProperty line1Number = new Property.StringProperty(this, "line1Number");

    public String getAddress() {
        return address.getValue();
    }

    /**
     * Unboxes the stored Integer with intValue before mapping it, so the key must hold a value
     * when this is called.
     */
    public Category getCategory() {
        return Category.fromCode(category.getValue().intValue());
    }

    @Override
    public String getClassName() {
        return super.getClassName();
    }

    public String getInfo() {
        return info.getValue();
    }

    public String getLine1Number() {
        return line1Number.getValue();
    }

    /**
     * Same conversion as getCategory, using Place.fromCode.
     */
    public Place getPlace() {
        return Place.fromCode(place.getValue().intValue());
    }

    public void setAddress(final String address) {
        this.address.setValue(address);
    }

    /**
     * Stores only the numeric code; a null category throws NullPointerException when getCode is
     * called.
     */
    public void setCategory(final Category category) {
        this.category.setValue(category.getCode());
    }

    public void setInfo(final String info) {
        this.info.setValue(info);
    }

    public void setLine1Number(final String line1Number) {
        this.line1Number.setValue(line1Number);
    }

    /**
     * Stores the place's code, which getPlace maps back through Place.fromCode.
     */
    public void setPlace(final Place place) {
        this.place.setValue(place.getCode());
    }

}
