/*
 * Maps each column of a signal-snapshot table to the SignalSnapshot property it holds, with one
 * anonymous subclass per column supplying readValue from the snapshot and writeValue back into it.
 * extractTo pulls a value out of a snapshot and hands it to a ValueWriter; restoreValue goes the
 * other way, taking the column value from a CursorAccessor and setting it on the snapshot. Every
 * constant passes through register during class initialisation, which fills a shared list and a
 * name-keyed map. allFieldArray freezes that list, orderedFieldArray gives a fixed column order,
 * and fromNames resolves a JSON array of names through the map. Both per-field paths catch and log
 * any exception, so a failure in one field never reaches the caller.
 */
package app.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.provider.BaseColumns;

import app.di.ParseConfigManager;
import app.logging.Log2;
import connection.ConnectionKind;
import connection.ConnectionState;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.ServiceState2;
import pl.rendator.rfcore.signal.SignalSnapshot;

/**
 * TRaw is the Java type exchanged between the column and the snapshot; because both constructors
 * are private, the only subclasses are the anonymous constants declared inside this class.
 */
public abstract class DataField<TRaw> extends ColumnField<TRaw>
{
	/**
	 * Reads this field's value from the snapshot and passes it to the ValueWriter overload of
	 * writeValue. If either step throws, the exception is logged under TAG and nothing is written
	 * for this field, and the caller gets no sign of the failure.
	 */
	public void extractTo(SignalSnapshot siS, ValueWriter cv)
	{
		try
		{
			// readValue has to run first because its result is the argument; a null result, as
			// idField always gives, is passed on unchanged.
			this.writeValue(cv, readValue(siS));
		}
		catch(Exception e)
		{
			Log2.info(TAG, "Error putting value", e);
		}
	}

	/**
	 * Returns the snapshot property backing this column, boxed so that an unset property can come
	 * back as null; idField always returns null.
	 */
	protected abstract TRaw readValue(SignalSnapshot siS);

	/**
	 * Stores a column value on the snapshot; the value may be null, and most implementations
	 * forward it unchanged to setRaw, while dateField turns null into 0.
	 */
	protected abstract void writeValue(SignalSnapshot siS, TRaw value);

	/**
	 * Takes a constraint string such as "not null" or "primary key autoincrement"; only idField
	 * and dateField use this form.
	 */
	private DataField(String columnName, ColumnType<TRaw> columnType, String columnConstraint)
	{
		super(columnName, columnType, columnConstraint);
	}

	/**
	 * Form without a constraint, taking a raw ColumnType; every field except idField and dateField
	 * is built through it.
	 */
	private DataField(String name, ColumnType columnType)
	{
		super(name, columnType);
	}

	/**
	 * Reverse of extractTo: the cursor overload of readValue supplies the column value and this
	 * field's writeValue stores it on the snapshot. On any exception it is logged and the snapshot
	 * property keeps whatever it held before.
	 */
	public void restoreValue(CursorAccessor cr, SignalSnapshot siS)
	{
		try
		{
			this.writeValue(siS, readValue(cr));
		}
		catch(Exception e)
		{
			Log2.info(TAG, "Error setting value", e);
		}
	}

	/**
	 * Adds the field to both registries and returns the same instance, so each constant can be
	 * registered inline in its own initialiser. A second field with the same name would replace
	 * the first in fieldsByName while both stayed in allFields.
	 */
	private static <T> DataField<T> register(DataField<T> field)
	{
		allFields.add(field);
		fieldsByName.put(field.getName(), field);
		return field;
	}

	/**
	 * Resolves names against fieldsByName, keeping input order. Empty entries and names with no
	 * registered field are skipped without error, and a repeated name gives a repeated entry. For
	 * example, an array holding two registered names, one empty string and one unknown name yields
	 * a two-element result.
	 */
	public static DataField<?>[] fromNames(JSONArray names)
	{
		List<DataField<?>> result = new ArrayList<>();
		for(int i = 0; i < names.length(); i++)
		{
			String name = names.optString(i);

			if(name.isEmpty())
				continue;

			DataField<?> field = DataField.fieldsByName.get(name);

			if(field != null)
				result.add(field);
		}

		// An empty input, or one with no known names, gives a zero-length array rather than null.
		return result.toArray(new DataField[result.size()]);
	}

	/**
	 * These two must stay above the first register call: static fields are initialised in textual
	 * order, so if they were declared after the constants they would still be null when register
	 * runs and class loading would fail with a NullPointerException.
	 */
	private static final List<DataField<?>> allFields = new ArrayList<>();
	private static final Map<String, DataField<?>> fieldsByName = new HashMap<>();
	/**
	 * Shared tag for both log calls in extractTo and restoreValue.
	 */
	private static final String TAG = "h";

	/**
	 * The id comes from the database: readValue yields null and writeValue ignores its input, so
	 * restoring a row never sets an id on the snapshot. This field is left out of
	 * orderedFieldArray.
	 */
	public static final DataField<Long> idField = register(new DataField<Long>(BaseColumns._ID, ColumnType.LONG,
			"primary key autoincrement")
	{
		@Override
		protected void writeValue(SignalSnapshot siS, Long value)
		{
			// noop (handled by database)
		}

		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return null; // handled by database
		}
	});

	/**
	 * The only field with a "not null" constraint; its writeValue maps a null column value to 0,
	 * so restore always sets a timestamp.
	 */
	public static final DataField<Long> dateField = register(new DataField<Long>("date", ColumnType.LONG, "not null")
	{
		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return siS.getTimestamp();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Long value)
		{
			siS.setTimestamp(value != null ? value : 0);
		}
	});

	/**
	 * All pos fields go through siS.getLocation() and pass nulls straight to setRaw in both
	 * directions.
	 */
	public static final DataField<Long> posDateField = register(new DataField<Long>("posDate", ColumnType.LONG)
	{
		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return siS.getLocation().getFixDate().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Long value)
		{
			siS.getLocation().getFixDate().setRaw(value);
		}
	});

	public static final DataField<Double> posLatitudeField = register(new DataField<Double>("posLatitude", ColumnType.REAL)
	{
		@Override
		protected Double readValue(SignalSnapshot siS)
		{
			return siS.getLocation().getLatitude().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Double value)
		{
			siS.getLocation().getLatitude().setRaw(value);
		}
	});

	public static final DataField<Double> posLongitudeField = register(new DataField<Double>("posLongitude", ColumnType.REAL)
	{
		@Override
		protected Double readValue(SignalSnapshot siS)
		{
			return siS.getLocation().getLongitude().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Double value)
		{
			siS.getLocation().getLongitude().setRaw(value);
		}
	});

	public static final DataField<Integer> posAccuracyField = register(new DataField<Integer>("posAccuracy", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getLocation().getAccuracy().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getLocation().getAccuracy().setRaw(value);
		}
	});

	/**
	 * posIsMock reads getFromMock while posMockEnabled below reads isMockEnabled; these are two
	 * separate flags stored as two BOOLEAN columns.
	 */
	public static final DataField<Boolean> posIsMockField = register(new DataField<Boolean>("posIsMock", ColumnType.BOOLEAN)
	{
		@Override
		protected Boolean readValue(SignalSnapshot siS)
		{
			return siS.getLocation().getFromMock().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Boolean value)
		{
			siS.getLocation().getFromMock().setRaw(value);
		}
	});

	public static final DataField<Boolean> posMockEnabledField = register(new DataField<Boolean>("posMockEnabled", ColumnType.BOOLEAN)
	{
		@Override
		protected Boolean readValue(SignalSnapshot siS)
		{
			return siS.getLocation().isMockEnabled().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Boolean value)
		{
			siS.getLocation().isMockEnabled().setRaw(value);
		}
	});

	/**
	 * net fields go through siS.getNetwork(); country and operator are stored as TEXT exactly as
	 * the snapshot holds them.
	 */
	public static final DataField<String> netCountryField = register(new DataField<String>("netCountry", ColumnType.TEXT)
	{
		@Override
		protected String readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getNetworkCountry().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, String value)
		{
			siS.getNetwork().getNetworkCountry().setRaw(value);
		}
	});

	public static final DataField<String> netOperatorField = register(new DataField<String>("netOperator", ColumnType.TEXT)
	{
		@Override
		protected String readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getNetworkOperator().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, String value)
		{
			siS.getNetwork().getNetworkOperator().setRaw(value);
		}
	});

	/**
	 * Stores the enum's code rather than the enum itself, and restore maps it back with
	 * NetworkType2.fromCode. If the raw type is null, reading .code throws, and extractTo logs it
	 * and writes nothing for this column.
	 */
	public static final DataField<Integer> netTypeField = register(new DataField<Integer>("netType", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getNetworkType().getRaw().code;
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getNetwork().getNetworkType().setRaw(NetworkType2.fromCode(value));
		}
	});

	public static final DataField<Boolean> netIsRoamingField = register(new DataField<Boolean>("netIsRoaming", ColumnType.BOOLEAN)
	{
		@Override
		protected Boolean readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getRoaming().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Boolean value)
		{
			siS.getNetwork().getRoaming().setRaw(value);
		}
	});

	public static final DataField<Integer> netCallStateField = register(new DataField<Integer>("netCallState", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getCallState().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getNetwork().getCallState().setRaw(value);
		}
	});

	public static final DataField<Integer> netDataActivityField = register(new DataField<Integer>("netDataActivity",
			ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getDataActivity().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getNetwork().getDataActivity().setRaw(value);
		}
	});

	public static final DataField<Integer> netDataStateField = register(new DataField<Integer>("netDataState", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getDataState().getRaw();
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getNetwork().getDataState().setRaw(value);
		}
	});

	/**
	 * Same pattern as netTypeField, but it uses the enum's value field and
	 * ConnectionState.fromValue to convert back.
	 */
	public static final DataField<Integer> netConnectionStateField = register(new DataField<Integer>("netConnectionState",
			ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getConnectionState().getRaw().value;
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getNetwork().getConnectionState().setRaw(ConnectionState.fromValue(value));
		}
	});

	/**
	 * Connection kind is stored by its value field and rebuilt with ConnectionKind.fromValue on
	 * restore.
	 */
	public static final DataField<Integer> netConTypeField = register(new DataField<Integer>("netConType", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getConnectionType().getRaw().value;
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getNetwork().getConnectionType().setRaw(ConnectionKind.fromValue(value));
		}
	});

	/**
	 * Service state is stored by its value field and rebuilt with ServiceState2.fromValue.
	 */
	public static final DataField<Integer> netServiceStateField = register(new DataField<Integer>("netServiceState",
			ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getNetwork().getServiceState().getRaw().value;
		}

		@Override
		protected void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getNetwork().getServiceState().setRaw(ServiceState2.fromValue(value));
		}
	});

	/**
	 * The raw subscriber id is read first, and then the config state decides whether it or an
	 * empty string reaches the column. Restore stores whatever the column holds, so rows written
	 * with "" come back as "".
	 */
	public static final DataField<String> netSubscriberIdField = register(new DataField<String>("netSubscriberId", ColumnType.TEXT)
	{
		@Override
		protected String readValue(SignalSnapshot siS)
		{
			String subscriberId = siS.getNetwork().getSubscriberId().getRaw();

			// The config state is read on each extraction, so a change to it affects the next
			// snapshot written without any reset here.
			if(ParseConfigManager.getInstance().getState().isSubscriberFiltered())
			{
				// sending subscriber id allowed
				return subscriberId;
			}
			else
			{
				// sending subscriber id forbidden
				return "";
			}
		}

		@Override
		protected void writeValue(SignalSnapshot siS, String value)
		{
			siS.getNetwork().getSubscriberId().setRaw(value);
		}
	});

	/**
	 * sig fields go through siS.getSignal(); their writeValue is declared public, which Java
	 * allows when overriding a protected method.
	 */
	public static final DataField<Integer> sigCdmaDbmField = register(new DataField<Integer>("sigCdmaDbm", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getCdmaRssi().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getCdmaRssi().setRaw(value);
		}
	});

	public static final DataField<Integer> sigCdmaEcioField = register(new DataField<Integer>("sigCdmaEcio", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getCdmaEcio().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getCdmaEcio().setRaw(value);
		}
	});

	public static final DataField<Integer> sigEvdoDbmField = register(new DataField<Integer>("sigEvdoDbm", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getEvdoRssi().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getEvdoRssi().setRaw(value);
		}
	});

	public static final DataField<Integer> sigEvdoEcioField = register(new DataField<Integer>("sigEvdoEcio", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getEvdoEcio().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getEvdoEcio().setRaw(value);
		}
	});

	public static final DataField<Integer> sigEvdoSnrField = register(new DataField<Integer>("sigEvdoSnr", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getEvdoSnr().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getEvdoSnr().setRaw(value);
		}
	});

	public static final DataField<Integer> sigGsmSignalStrengthField = register(new DataField<Integer>("sigGsmSignalStrength", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getGsmStrength().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getGsmStrength().setRaw(value);
		}
	});

	public static final DataField<Integer> sigGsmBitErrorRateField = register(new DataField<Integer>("sigGsmBitErrorRate", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getGsmBitErrorRate().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getGsmBitErrorRate().setRaw(value);
		}
	});

	/**
	 * sigIsGsm reads the signal's GSM flag, while cellIsGsmField further down reads a separate
	 * flag on getCell().
	 */
	public static final DataField<Boolean> sigIsGsmField = register(new DataField<Boolean>("sigIsGsm", ColumnType.BOOLEAN)
	{
		@Override
		protected Boolean readValue(SignalSnapshot siS)
		{
			return siS.getSignal().isGsm().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Boolean value)
		{
			siS.getSignal().isGsm().setRaw(value);
		}
	});

	public static final DataField<Integer> sigLteSignalStrengthField = register(new DataField<Integer>("sigLteSignalStrength", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getLteStrength().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getLteStrength().setRaw(value);
		}
	});

	public static final DataField<Integer> sigLteCqiField = register(new DataField<Integer>("sigLteCqi", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getLteCqi().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getLteCqi().setRaw(value);
		}
	});

	public static final DataField<Integer> sigLteRsrpField = register(new DataField<Integer>("sigLteRsrp", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getLteRsrp().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getLteRsrp().setRaw(value);
		}
	});

	public static final DataField<Integer> sigLteRsrqField = register(new DataField<Integer>("sigLteRsrq", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getLteRsrq().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getLteRsrq().setRaw(value);
		}
	});

	public static final DataField<Integer> sigLteRssnrField = register(new DataField<Integer>("sigLteRssnr", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getLteRssnr().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getLteRssnr().setRaw(value);
		}
	});

	/**
	 * cell fields go through siS.getCell() and pass nulls through unchanged, except cellCid, which
	 * converts between Long and Integer.
	 */
	public static final DataField<Boolean> cellIsGsmField = register(new DataField<Boolean>("cellIsGsm", ColumnType.BOOLEAN)
	{
		@Override
		protected Boolean readValue(SignalSnapshot siS)
		{
			return siS.getCell().isGsm().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Boolean value)
		{
			siS.getCell().isGsm().setRaw(value);
		}
	});

	/**
	 * The snapshot keeps the cell id as a Long, but the column type is INTEGER, so both directions
	 * convert.
	 */
	public static final DataField<Integer> cellCidField = register(new DataField<Integer>("cellCid", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			Long cidBigValue = siS.getCell().getCid().getRaw();
			// intValue keeps only the low 32 bits, so 4294967297L reads as 1; a null Long stays
			// null instead of throwing on unboxing.
			return cidBigValue != null ? cidBigValue.intValue() : null;
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			// Widening back to long keeps the sign, so -5 in the column restores as -5L.
			siS.getCell().getCid().setRaw(value != null ? value.longValue() : null);
		}
	});

	public static final DataField<Integer> cellLacField = register(new DataField<Integer>("cellLac", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getCell().getLac().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getCell().getLac().setRaw(value);
		}
	});

	public static final DataField<Integer> cellPscField = register(new DataField<Integer>("cellPsc", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getCell().getPsc().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getCell().getPsc().setRaw(value);
		}
	});

	public static final DataField<Boolean> cellIsCdmaField = register(new DataField<Boolean>("cellIsCdma", ColumnType.BOOLEAN)
	{
		@Override
		protected Boolean readValue(SignalSnapshot siS)
		{
			return siS.getCell().isCdma().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Boolean value)
		{
			siS.getCell().isCdma().setRaw(value);
		}
	});

	public static final DataField<Integer> cellBaseStationIdField = register(new DataField<Integer>("cellBaseStationId", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getCell().getBaseStationId().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getCell().getBaseStationId().setRaw(value);
		}
	});

	/**
	 * Lookups in fieldsByName are by exact string, so fromNames must be given "celLNetworkId" with
	 * this casing to find this field.
	 */
	public static final DataField<Integer> cellNetworkIdField = register(new DataField<Integer>("celLNetworkId", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getCell().getNetworkId().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getCell().getNetworkId().setRaw(value);
		}
	});

	public static final DataField<Integer> cellSystemIdField = register(new DataField<Integer>("cellSystemId", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getCell().getSystemId().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getCell().getSystemId().setRaw(value);
		}
	});

	/**
	 * sys fields go through siS.getSystem() and store two Boolean flags from it.
	 */
	public static final DataField<Boolean> sysInteractiveField = register(new DataField<Boolean>("sysInteractive", ColumnType.BOOLEAN)
	{
		@Override
		protected Boolean readValue(SignalSnapshot siS)
		{
			return siS.getSystem().getInteractive().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Boolean value)
		{
			siS.getSystem().getInteractive().setRaw(value);
		}
	});

	public static final DataField<Boolean> sysPowerField = register(new DataField<Boolean>("sysPower", ColumnType.BOOLEAN)
	{
		@Override
		protected Boolean readValue(SignalSnapshot siS)
		{
			return siS.getSystem().getPower().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Boolean value)
		{
			siS.getSystem().getPower().setRaw(value);
		}
	});

	/**
	 * A single strength value from getSignal().getStrength(), kept apart from the
	 * technology-specific sig columns above.
	 */
	public static final DataField<Integer> sigDbmField = register(new DataField<Integer>("sigDbm", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getSignal().getStrength().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getSignal().getStrength().setRaw(value);
		}
	});

	/**
	 * trf fields go through siS.getTraffic() and use LONG columns for the rx/tx counters and
	 * speeds.
	 */
	public static final DataField<Long> trfRxField = register(new DataField<Long>("trfRx", ColumnType.LONG)
	{
		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return siS.getTraffic().getTotalRx().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Long value)
		{
			siS.getTraffic().getTotalRx().setRaw(value);
		}
	});

	public static final DataField<Long> trfTxField = register(new DataField<Long>("trfTx", ColumnType.LONG)
	{
		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return siS.getTraffic().getTotalTx().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Long value)
		{
			siS.getTraffic().getTotalTx().setRaw(value);
		}
	});

	public static final DataField<Long> trfRxMobileField = register(new DataField<Long>("trfRxMobile", ColumnType.LONG)
	{
		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return siS.getTraffic().getMobileRx().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Long value)
		{
			siS.getTraffic().getMobileRx().setRaw(value);
		}
	});

	public static final DataField<Long> trfTxMobileField = register(new DataField<Long>("trfTxMobile", ColumnType.LONG)
	{
		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return siS.getTraffic().getMobileTx().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Long value)
		{
			siS.getTraffic().getMobileTx().setRaw(value);
		}
	});

	public static final DataField<Long> trfRxSpeedField = register(new DataField<Long>("trfRxSpeed", ColumnType.LONG)
	{
		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return siS.getTraffic().getSpeedRx().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Long value)
		{
			siS.getTraffic().getSpeedRx().setRaw(value);
		}
	});

	public static final DataField<Long> trfTxSpeedField = register(new DataField<Long>("trfTxSpeed", ColumnType.LONG)
	{
		@Override
		protected Long readValue(SignalSnapshot siS)
		{
			return siS.getTraffic().getSpeedTx().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Long value)
		{
			siS.getTraffic().getSpeedTx().setRaw(value);
		}
	});

	/**
	 * The cell list is stored as JSON text and parsed back on restore.
	 */
	public static final DataField<String> cellAllField = register(new DataField<String>("cellAll", ColumnType.TEXT)
	{
		@Override
		protected String readValue(SignalSnapshot siS)
		{
			JSONArray cellSignal = siS.getCell().getCells();

			// A missing list is stored as null rather than "[]", so a restored row can differ from
			// the original snapshot in this case.
			if(cellSignal == null)
				return null;
			else
				return cellSignal.toString();
		}

		@Override
		public void writeValue(SignalSnapshot siS, String value)
		{
			JSONArray list;
			try
			{
				// Text that is not a valid JSON array ends in the catch below, so a parse error
				// still leaves the snapshot with an empty list.
				list = new JSONArray(value);
			}
			catch(JSONException e)
			{
				list = new JSONArray();
			}

			siS.getCell().setCells(list);
		}
	});

	public static final DataField<Integer> cellArfcnField = register(new DataField<Integer>("cellArfcn", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getCell().getArfcn().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getCell().getArfcn().setRaw(value);
		}
	});

	public static final DataField<Integer> cellBsicField = register(new DataField<Integer>("cellBsic", ColumnType.INTEGER)
	{
		@Override
		protected Integer readValue(SignalSnapshot siS)
		{
			return siS.getCell().getBsic().getRaw();
		}

		@Override
		public void writeValue(SignalSnapshot siS, Integer value)
		{
			siS.getCell().getBsic().setRaw(value);
		}
	});

	/**
	 * Stored as JSON object text and parsed back on restore.
	 */
	public static final DataField<String> extraInfoField = register(new DataField<String>("extraInfo", ColumnType.TEXT)
	{
		@Override
		protected String readValue(SignalSnapshot siS)
		{
			JSONObject extraInfo = siS.getExtraInfo();

			if(extraInfo == null)
				return null;
			else
				return extraInfo.toString();
		}

		@Override
		public void writeValue(SignalSnapshot siS, String value)
		{
			JSONObject obj;
			try
			{
				obj = new JSONObject(value);
			}
			catch(JSONException e)
			{
				// The null set here is turned into an empty object on the next line, so malformed
				// text restores as {}.
				obj = null;
			}

			siS.setExtraInfo(obj != null ? obj : new JSONObject());
		}
	});

	/**
	 * Built after every register call above, so it holds all registered fields in registration
	 * order, starting with idField. A field registered below this line would be missing from it.
	 */
	public static final DataField<?>[] allFieldArray = allFields.toArray(new DataField<?>[allFields.size()]);

	/**
	 * Holds every registered field except idField, in an order that differs from allFieldArray:
	 * for example, netConnectionStateField is registered right after netDataStateField but appears
	 * here after sigDbmField. Any code that relies on this column order has to be updated along
	 * with this list.
	 */
	public static final DataField<?>[] orderedFieldArray = {

			dateField,

			posDateField,
			posLatitudeField,
			posLongitudeField,
			posAccuracyField,
			posIsMockField,
			posMockEnabledField,

			netCountryField,
			netOperatorField,
			netTypeField,

			netIsRoamingField,
			netCallStateField,
			netDataActivityField,
			netDataStateField,

			sigCdmaDbmField,
			sigCdmaEcioField,
			sigEvdoDbmField,
			sigEvdoEcioField,
			sigEvdoSnrField,
			sigGsmSignalStrengthField,
			sigGsmBitErrorRateField,
			sigIsGsmField,
			sigLteSignalStrengthField,
			sigLteRsrpField,
			sigLteRsrqField,
			sigLteRssnrField,
			sigLteCqiField,

			cellIsGsmField,
			cellCidField,
			cellLacField,
			cellPscField,
			cellIsCdmaField,
			cellBaseStationIdField,
			cellNetworkIdField,
			cellSystemIdField,

			sysInteractiveField,
			sysPowerField,

			sigDbmField,

			netConnectionStateField,
			netConTypeField,
			netSubscriberIdField,
			netServiceStateField,

			trfRxField,
			trfTxField,
			trfRxMobileField,
			trfTxMobileField,
			trfRxSpeedField,
			trfTxSpeedField,

			cellAllField,
			cellArfcnField,
			cellBsicField,
			extraInfoField
	};
}
