/*
 * Keeps an export record: a user, a date range, a file attachment, a data version, a count and a
 * state, each held in a Property wrapper keyed by name. The State enum turns the stored integer
 * into a named value and back, falling back to ERROR for codes it does not know. The downloaded
 * flag is a plain Java field with no wrapper, so it lives only on this instance and is not part of
 * the stored record.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseUser;

import java.util.Date;

import app.registry.ParseHelper;

@ParseClassName(Export.PARSE_CLASS_NAME)
public class Export extends BaseParseObject {

    public static final String PARSE_CLASS_NAME = "Export";

    /**
     * Each constant carries the integer written to the "state" key: 0, 1, 2 and 3.
     */
    public static enum State {

        NEW(0),
        DONE(1),
        CANCELLED(2),
        ERROR(3);

        private final int code;

        private State(final int code) {
            this.code = code;
        }

        /**
         * Scans every constant for a matching code; for example fromCode(1) returns DONE.
         */
        public static State fromCode(final int code) {
            for (final State state : State.values()) {
                if (state.code == code) {
                    return state;
                }
            }

            // Any code with no match, such as 7 or -1, is read as ERROR rather than throwing.
            return State.ERROR;
        }

        public int getCode() {
            return code;
        }

    }

    private final Property.UserProperty user = new Property.UserProperty(this, "user");
    private final Property.DateProperty dateFrom = new Property.DateProperty(this, "dateFrom");
    private final Property.DateProperty dateTo = new Property.DateProperty(this, "dateTo");
    private final Property.FileProperty data = new Property.FileProperty(this, "data");
    private final Property.IntegerProperty dataVersion = new Property.IntegerProperty(this, "dataVersion");
    private final Property.IntegerProperty count = new Property.IntegerProperty(this, "count");
    private final Property.IntegerProperty state = new Property.IntegerProperty(this, "state");

    /**
     * Starts false on every new instance and changes only through setDownloaded.
     */
    private boolean downloaded = false;

    public int getCount() {
        return count.getValue();
    }

    public ParseHelper.FileAttachment getData() {
        return data.getValue();
    }

    public int getDataVersion() {
        return dataVersion.getValue();
    }

    public Date getDateFrom() {
        return dateFrom.getValue();
    }

    public Date getDateTo() {
        return dateTo.getValue();
    }

    /**
     * Converts the stored integer through fromCode, so an unknown stored code shows up as ERROR.
     */
    public State getState() {
        return State.fromCode(state.getValue());
    }

    public ParseUser getUser() {
        return user.getValue();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setCount(final Integer count) {
        this.count.setValue(count);
    }

    public void setData(final ParseHelper.FileAttachment data) {
        this.data.setValue(data);
    }

    public void setDataVersion(final Integer dataVersion) {
        this.dataVersion.setValue(dataVersion);
    }

    public void setDateFrom(final Date dateFrom) {
        this.dateFrom.setValue(dateFrom);
    }

    public void setDateTo(final Date dateTo) {
        this.dateTo.setValue(dateTo);
    }

    public void setDownloaded(final boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Writes the enum's code, not its name; passing null throws NullPointerException when getCode
     * is called.
     */
    public void setState(final State state) {
        this.state.setValue(state.getCode());
    }

    public void setUser(final ParseUser user) {
        this.user.setValue(user);
    }

}
