/*
 * Keeps a measurement record: a data file, data version, count, preparation date and orphaned
 * flag, each in a Property wrapper. Setting the preparation date also sets the report's sort date.
 * The nested MeasurementFactory is a ParseQueue that, after its normal count, walks the records
 * pinned in a DatabaseManager under this class name, runs processFromPin on each and unpins the
 * ones that already have a saved id. The factory does nothing with pinned records until
 * setDatabase has given it a store.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import java.util.Date;
import java.util.List;

import app.di3.DatabaseAware;
import app.di3.DatabaseManager;
import app.di3.ParseQueue;
import app.logging.Log2;
import app.registry.ParseHelper;
import live.ValueStore;

@ParseClassName(Measurement.PARSE_CLASS_NAME)
public class Measurement extends BaseParseReport {

    /**
     * The annotation, the queue's constructor and the pinned-id lookup all use this same string,
     * so they must keep the same spelling, "Measurment".
     */
    public static final String PARSE_CLASS_NAME = "Measurment";

    public static final String TAG = "Measurement";

    /**
     * Returns a new factory on each call, so each caller must give its own factory a store through
     * setDatabase.
     */
    public static ValueStore<Measurement> createFactory() {
        return new MeasurementFactory();
    }

    private final Property.FileProperty data = new Property.FileProperty(this, "data");
    private final Property.IntegerProperty dataVersion = new Property.IntegerProperty(this, "dataVersion");
    private final Property.IntegerProperty count = new Property.IntegerProperty(this, "count");
    private final Property.DateProperty preparedAt = new Property.DateProperty(this, "preparedAt");
    private final Property.BooleanProperty orphaned = new Property.BooleanProperty(this, "orphaned");

    public Integer getCount() {
        return count.getValue();
    }
    
    public ParseHelper.FileAttachment getData() {
        return data.getValue();
    }

    public Integer getDataVersion() {
        return dataVersion.getValue();
    }

    public Date getPreparedAt() {
        return preparedAt.getValue();
    }

    public void setCount(final Integer count) {
        this.count.setValue(count);
    }

    public void setData(final ParseHelper.FileAttachment data) {
        this.data.setValue(data);
    }

    public void setDataVersion(final Integer version) {
        dataVersion.setValue(version);
    }

    public void setOrphaned(final Boolean orphaned) {
        this.orphaned.setValue(orphaned);
    }

    /**
     * A null date clears the property but leaves the sort date as it was; a date whose getTime()
     * is 1000 also sets the sort date to 1000.
     */
    public void setPreparedAt(final Date preparedAt) {
        this.preparedAt.setValue(preparedAt);
        if (preparedAt != null) {
            setSortDate(preparedAt.getTime());
        }
    }

    /**
     * Links the parse queue to a local pin store so that pinned measurements can be processed once
     * they have been saved.
     */
    public static class MeasurementFactory extends ParseQueue<Measurement> implements DatabaseAware<Measurement> {

        public MeasurementFactory() {
            super(Measurement.class, Measurement.PARSE_CLASS_NAME);
        }

        private static boolean hasStore(final DatabaseManager pinStore) {
            return (pinStore != null);
        }

        /**
         * Stays null until setDatabase is called, and while it is null processPinned returns -1 at
         * once.
         */
        private DatabaseManager pinStore;

        @Override
        public void setDatabase(final DatabaseManager pinStore) {
            this.pinStore = pinStore;

            // Clearing the store also sets the queue's version to -1.
            if (pinStore == null) {
                setVersion(-1);
            }
        }

        /**
         * Uploads the pinned measurements like any queue, then unpins the ones already saved.
         */
        @Override
        public int count() {
            // The count is taken before the pinned records are processed, so unpins made in this
            // call do not change the number returned, and processPinned's own result is discarded.
            final int result = super.count();
            processPinned();
            return result;
        }

        /**
         * Processes pinned measurements; returns how many were handled, or -1 when
         * the pin store is unavailable or processing failed.
         */
        public int processPinned() {
            try {
                // Copied into a local so the whole pass uses one store, even if setDatabase
                // replaces the field during the loop.
                final DatabaseManager pinStore = this.pinStore;
                if (!hasStore(pinStore)) {
                    return -1;
                }

                // Ids come from the store by class name, which is why this name must match the one
                // used when the records were pinned.
                final List<Long> pinIds = pinStore.getIdsByClass(PARSE_CLASS_NAME);
                if (pinIds == null) {
                    return -1;
                }

                int processed = 0;
                for (final Long pinId : pinIds) {
                    // Null ids are logged and skipped and do not add to the processed total.
                    if (pinId == null) {
                        Log2.info(ParseQueue.TAG, "Corrupted pinned object Measurement with null pinId");
                        continue;
                    }
                    if (!hasStore(pinStore)) {
                        return -1;
                    }
                    // A record that comes back as null after castTo is logged and skipped.
                    final BaseParseObject item = ParseHelper.castTo(pinStore.getRecordById(pinId.longValue()), Measurement.class);
                    if (item == null) {
                        Log2.info(ParseQueue.TAG, "Corrupted pinned object Measurement at pinId " + pinId);
                        continue;
                    }
                    // A record whose processFromPin returns false is skipped and not counted.
                    if (!item.processFromPin()) {
                        continue;
                    }
                    try {
                        // Only records with a saved id are unpinned, but records without one still
                        // count; for example, ids of null, saved and unsaved give a total of 2.
                        if (ParseHelper.hasSavedId(item)) {
                            ParseHelper.unpin(item);
                        }
                    } catch (final Exception ex) {
                        Log2.info(ParseQueue.TAG, "Save Measurement failed with unexpected exception", ex);
                        break;
                    }
                    processed++;
                }

                // Runs after the loop, whether it finished or stopped early.
                refresh();
                return processed;

            } catch (NullPointerException cause) {
                Log2.verbose(ParseQueue.TAG, Log2.exceptionMessage(cause), cause);
                return -1;
            }
        }

    }

}
