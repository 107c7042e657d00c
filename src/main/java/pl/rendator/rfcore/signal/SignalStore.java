/*
 * Holds every measured value the app exposes as a named Signal, each wrapping a MediatorLiveData
 * that sources feed through registerSignal. The constructor finds the Signal fields by reflection,
 * names each in camel case from its field name and keeps them in values, which forName searches.
 * toJSON writes the current value of chosen signals into one JSONObject, with Signal subclasses
 * deciding the layout for enums, cells, SIM data, location and battery. Values reach a mediator
 * only while it is observed, so the JSON reflects what observers have pulled through.
 */
package pl.rendator.rfcore.signal;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.battery.signal.BatteryInfo;
import app.cell.model.CellStrategy;
import app.location.TimestampedLocation;
import app.livedata.GroupedLiveData;
import app.logging.Log2;
import app.reflect.Accessor;
import app.reflect.ReflectionUtils;

import com.parse.ParseUser;

import connection.ConnectionKind;
import connection.ConnectionState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.scheduler.TestScheduler;
// The nested SimDataSignal below hides the top-level one, so its record is imported by name.
import pl.rendator.rfcore.signal.SimDataSignal.SimData;

import scheduler.mode.SchedulerModeSource;

/**
 * Store of currently measured values.
 *
 * SignalSource objects (aka sensors) are defining signals and providing observable values.
 * SignalStore contains references to them and provide convenient serialization method.
 */
@Singleton
public class SignalStore {
    //fields
    private static final String TAG = SignalStore.class.getSimpleName();
    /**
     * Filled once in the constructor in the accessor's field order, and scanned linearly by
     * forName.
     */
    public final List<Signal<?>> values;

    /**
     * Field names are part of the output: each becomes a JSON key and forName key through
     * toCamelCase, e.g. DATA_REGISTRATION_STATE becomes dataRegistrationState. Field initializers
     * run before the constructor body, so reflection finds all of these already set.
     */
    public final Signal<Integer> DATA_REGISTRATION_STATE = new Signal<>();
    /**
     * The default makes the signal read UNKNOWN, and serialize as that name, before any source
     * emits.
     */
    public final Signal<ServiceState2> VOICE_REGISTRATION_STATE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(ServiceState2.UNKNOWN));
    public final Signal<Integer> CHANNEL_NUMBER = new Signal<>();
    public final Signal<Boolean> MANUAL_NETWORK_SELECTION = new Signal<>();
    public final Signal<Integer> DATA_NETWORK_REGISTRATION_STATE = new Signal<>();
    /**
     * Writes four fixed top-level keys instead of one keyed by its own name.
     */
    public final Signal<RegistrationSignal.DataSpecificInfo> DATA_SPECIFIC_INFO = new DcNrSignal();
    public final Signal<NrRestrictionState> DATA_NR_STATE = new EnumSignal<>();
    /**
     * Reads false until the activity tracker's mapped value arrives.
     */
    public final Signal<Boolean> SYSTEM_FOREGROUND = new Signal<>(new Signal.DefaultValueLiveData<>(false));
    public final Signal<Activity> SYSTEM_ACTIVITY = new Signal<>();
    public final Signal<Boolean> IS_CONNECTED = new Signal<>();
    public final Signal<Boolean> IS_CELLULAR = new Signal<>();
    public final Signal <String> APN = new Signal <>();
    public final Signal<Integer> STRENGTH = new Signal<>();
    public final Signal<Integer> LAC = new Signal<>();
    public final Signal<Long> CID = new Signal<>();
    /**
     * Serialized as an array even when empty; LAST_10_CELLS becomes the key last10Cells.
     */
    public final Signal<List<CellStrategy>> CELLS = new CellsSignal();
    public final Signal<List<CellStrategy>> LAST_10_CELLS = new CellsSignal();
    public final Signal<CellStrategy> REGISTERED_CELL = new RegisteredCellSignal();
    public final Signal<SimData> SIM_DATA = new SimDataSignal();
    public final Signal<ParseUser> USER = new Signal<>();
    public final Signal<NetworkType2> NETWORK_TYPE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(NetworkType2.UNKNOWN));
    public final Signal<ConnectionKind> CONNECTION_TYPE = new EnumSignal<>();
    public final Signal<ConnectionState> CONNECTION_STATE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(ConnectionState.UNKNOWN));
    public final Signal<Boolean> PERMISSION_MINIMAL = new Signal<>();
    public final Signal<Boolean> PERMISSION_OBLIGATORY = new Signal<>();
    public final Signal<Boolean> PERMISSION_STORAGE = new Signal<>();
    public final Signal<Boolean> PERMISSION_USAGE = new Signal<>();
    public final Signal<Boolean> PERMISSION_ALERT = new Signal<>();
    public final Signal<Boolean> PERMISSION_LOCATION = new Signal<>();
    public final Signal<TimestampedLocation> LOCATION = new LocationSignal();
    public final Signal<TestScheduler.State> TEST_SCHEDULER_STATE = new EnumSignal<>();
    public final Signal<SchedulerModeSource.SleepMode> SLEEPLESS_SCHEDULER_TYPE = new EnumSignal<>();
    public final Signal<Boolean> IS_CHARGING = new Signal<>();
    public final Signal<Integer> BATTERY_PERCENTAGE = new Signal<>();
    public final Signal<Integer> BATTERY_TEMPERATURE_CELSIUS = new Signal<>();
    /**
     * Its JSON keys batteryPercentage and isCharging equal the camel-case names of
     * BATTERY_PERCENTAGE and IS_CHARGING, so when both kinds appear in one toJSON call the later
     * write wins.
     */
    public final Signal<BatteryInfo> BATTERY_INFO = new BatteryInfoSignal();

    /**
     * @param accessor collects reflection fields to build signal values
     */
    @Inject
    public SignalStore(Accessor accessor) {
        values = addPredefinedSignals(accessor);
    }

    /**
     * Adds {@link Signal} instances declared in class
     *
     * @param accessor use to access declared fields
     * @return list of new signals
     */
    private List<Signal<?>> addPredefinedSignals(Accessor accessor) {
        final List<Signal<?>> result = new ArrayList<>();
        // A null field array leaves the store with no signals, so forName finds nothing and every
        // signal stays unnamed.
        final Field[] fields = accessor.getFields(getClass());

        if (fields == null) {
            return result;
        }

        for (Field f : fields) {
            // Matches fields whose declared type is Signal or one of its supertypes, so the List
            // field values is skipped while fields declared with the base Signal type are
            // collected.
            if (f.getType().isAssignableFrom(Signal.class)) {
                Signal<?> signal = ReflectionUtils.getFieldValueAs(f, this, Signal.class);

                // A field whose value comes back null is logged and left out of values.
                if (signal == null) {
                    Log2.verbose(TAG, "Error adding " + f.getName());
                } else {
                    // Names are set only here, so a signal has no name until the store is
                    // constructed.
                    signal.setName(f.getName());
                    result.add(signal);
                }
            }
        }
        return result;
    }

    /**
     * Adds each signal's mediator, not the raw source, to one GroupedLiveData in argument order;
     * the Iterable overload below does the same.
     */
    public static GroupedLiveData toLiveDataGroup(Signal<?>... sources) {
        GroupedLiveData liveData = new GroupedLiveData();
        for (Signal<?> source : sources) {
            liveData.addSource(source.getValue());
        }
        return liveData;
    }

    public static GroupedLiveData toLiveDataGroup(Iterable<Signal<?>> sources) {
        GroupedLiveData liveData = new GroupedLiveData();
        for (Signal<?> source : sources) {
            liveData.addSource(source.getValue());
        }
        return liveData;
    }

    /**
     * Gets signal instance by described name
     *
     * @param name name of signal
     * @return signal
     */
    public Signal<?> forName(String name) {
        for (Signal<?> signal : values) {
            // Matches the camel-case name, so LAST_10_CELLS is found as last10Cells, not by its
            // field name.
            if (signal.name.equals(name)) {
                return signal;
            }
        }

        return null;
    }

    /**
     * Several sources may feed one signal, and the mediator keeps whichever emitted last.
     */
    public <T> void registerSignal(Signal<T> signal, LiveData<T> liveData) {
        signal.setValue(liveData);
    }

    /**
     * Serializes array of values to JSON object
     *
     * @param signals to be converted
     * @return serialized signals
     */
    public JSONObject toJSON(Signal<?>[] signals) {
        // Each signal is written independently; a JSONException from one is logged and the rest
        // still go into the same object.
        final JSONObject jsonResult = new JSONObject();
        for (Signal<?> s : signals) {
            try {
                s.toJSON(jsonResult);
            } catch (JSONException e) {
                Log2.info(TAG, "Error converting signal " + s.getName() + " to JSON " + e.getMessage());
            }
        }

        return jsonResult;
    }

    /**
     * Defines signal instance as {@code LiveData} container. It allows to store its name and create JSON representation.
     *
     * @param <T> type of values described by signal
     */
    public static class Signal<T> {
        //fields
        private final MediatorLiveData<T> value;
        private String name;

        /**
         * Lets a field supply its own mediator, as the DefaultValueLiveData fields do.
         */
        public Signal(MediatorLiveData<T> liveData) {
            this.value = liveData;
        }

        public Signal() {
            this(new MediatorLiveData<>());
        }

        private void setValue(LiveData<T> source) {
            // Values are forwarded only while the mediator has active observers. If it is already
            // observed, addSource hands it the source's current value at once; a posted copy would
            // land later and undo newer values (a permission published right after registering).
            value.addSource(source, value::setValue);
        }

        /**
         * Transforms {@code raw_name} into {@code signalName} representation
         *
         * @param rawName raw signal name
         * @return transformed name
         */
        private String toCamelCase(String rawName) {
            StringBuilder builder = new StringBuilder();

            // Lower-casing before splitting turns PERMISSION_MINIMAL into permission and minimal,
            // giving permissionMinimal; LAST_10_CELLS gives last10Cells because upper-casing the 1
            // changes nothing.
            String[] parts = rawName.toLowerCase().split("_");
            for (String part : parts) {
                String trimmed = part.trim();
                // Empty pieces from leading, trailing or doubled underscores are skipped, so the
                // first non-empty piece stays lower-case.
                if (trimmed.isEmpty()) {
                    continue;
                }

                if (builder.length() == 0) {
                    builder.append(trimmed);
                } else {
                    builder.append(trimmed.substring(0, 1).toUpperCase());
                    builder.append(trimmed.substring(1));
                }
            }

            return builder.toString();
        }

        private void setName(String rawName) {
            this.name = toCamelCase(rawName);
        }

        public String getName() {
            return name;
        }

        public LiveData<T> getValue() {
            return value;
        }

        public void toJSON(JSONObject rootObject) throws JSONException {
            // Android's JSONObject.put removes the key when the value is null, so a signal without
            // a value is omitted rather than written as null.
            rootObject.put(name, value.getValue());
        }

        @Override
        public String toString() {
            // One name:value line per signal, showing the default where one applies.
            return name + ":" + value.getValue() + "\n";
        }

        /**
         * Only getValue is overridden, so readers such as toJSON see the default, while observers
         * are still called only with values actually set.
         */
        private static class DefaultValueLiveData<T> extends MediatorLiveData<T> {

            private final T defaultValue;

            private DefaultValueLiveData(T t) {
                defaultValue = t;
            }

            @Override
            public T getValue() {
                T value = super.getValue();
                return value == null ? defaultValue : value;
            }
        }
    }

    /**
     * Serializes the constant's name() string rather than the enum object.
     */
    private static class EnumSignal<T extends Enum> extends Signal<T> {

        public EnumSignal(MediatorLiveData<T> liveData) {
            super(liveData);
        }

        public EnumSignal() {
            super();
        }

        @Override
        public void toJSON(JSONObject rootObject) throws JSONException {
            // Reads through the wrapped LiveData's getValue, so a DefaultValueLiveData default is
            // written as its constant name; a null value writes nothing.
            T value = getValue().getValue();

            if (value != null) {
                rootObject.put(getName(), value.name());
            }
        }
    }

    private static class DcNrSignal extends Signal<RegistrationSignal.DataSpecificInfo> {

        @Override
        public void toJSON(JSONObject rootObject) throws JSONException {
            RegistrationSignal.DataSpecificInfo info = getValue().getValue();
            // With no value no key is written at all.
            if (info == null) {
                return;
            }

            rootObject.put("isDcNrRestricted", info.dcNrRestricted);
            rootObject.put("isEnDcAvailable", info.enDcAvailable);
            rootObject.put("isNrAvailable", info.nrAvailable);
            rootObject.put("isUsingCarrierAggregation", info.usingCarrierAggregation);
        }
    }

    private static class CellsSignal extends Signal<List<CellStrategy>> {

        @Override
        public void toJSON(JSONObject rootObject) throws JSONException {
            JSONArray cells = new JSONArray();
            List<CellStrategy> cellList = getValue().getValue();

            // A missing list still writes an empty array, and null entries are skipped, so the
            // array can be shorter than the list.
            if (cellList != null) {
                for (CellStrategy c : cellList) {
                    if (c == null) {
                        continue;
                    }

                    cells.put(c.toJson());
                }
            }

            rootObject.put(getName(), cells);
        }
    }

    private static class RegisteredCellSignal extends Signal<CellStrategy> {

        @Override
        public void toJSON(JSONObject rootObject) throws JSONException {
            CellStrategy strategy = getValue().getValue();
            // A null cell is passed to put, which drops the key, so this ends like the base class
            // when empty.
            rootObject.put(getName(), strategy == null ? null : strategy.toJson());
        }
    }

    private static class SimDataSignal extends Signal<SimData> {

        @Override
        public void toJSON(JSONObject rootObject) throws JSONException {
            SimData data = getValue().getValue();
            if (data == null) {
                return;
            }
            // The three SIM fields go in as top-level keys, not under this signal's name.
            rootObject.put("simOperator", data.simOperator);
            rootObject.put("simCountryIso", data.simCountryIso);
            rootObject.put("simOperatorName", data.simOperatorName);
        }
    }

    private static class LocationSignal extends Signal<TimestampedLocation> {

        @Override
        public void toJSON(JSONObject rootObject) throws JSONException {
            TimestampedLocation ts = getValue().getValue();
            if (ts == null) {
                return;
            }

            // Seven top-level keys instead of one under this signal's name; with no location none
            // of them is written.
            rootObject.put("createdAt", ts.getCreatedAt());
            rootObject.put("fixAt", ts.getTime2());
            rootObject.put("latitude", ts.getLatitude());
            rootObject.put("longitude", ts.getLongitude());
            rootObject.put("accuracy", ts.getAccuracy());
            rootObject.put("provider", ts.getProvider());
            rootObject.put("mockEnabled", ts.isMockEnabled());
        }
    }

    private static class BatteryInfoSignal extends Signal<BatteryInfo> {

        @Override
        public void toJSON(JSONObject rootObject) throws JSONException {
            BatteryInfo info = getValue().getValue();
            if (info == null) {
                return;
            }
            int batteryPercentage = info.getBatteryPercentage();
            boolean isCharging = info.isCharging();
            int batteryTemperature = info.getTemperatureCelsius();
            rootObject.put("batteryPercentage", batteryPercentage);
            rootObject.put("isCharging", isCharging);
            rootObject.put("temperatureCelsius", batteryTemperature);
        }
    }
}
