/*
 * Stores one network-test record as named properties on a report object and bridges it to a live
 * test object built on demand. Setters capture radio, position and connection readings for the
 * start and end of a run, plus composite membership, outcome and attached data; getters read them
 * back, turning stored integer codes into ConnectionKind, NetworkType2 and RunStatus values.
 * Subtest calls such as execute, cancel and progress go to the object from getTest, which
 * createTest builds on first use. isReady pushes stored values into that object through toTest
 * before asking it, and done pulls the outcome back through fromTest.
 */
package pl.rendator.rfcore.parse.check;

import app.registry.ParseHelper;
import app.di3.ParseTestQueue;
import live.ValueStore;
import net.dalvetix.Subtest;
import net.dalvetix.TestResult;
import testparams.TestParamsWriter;
import pl.rendator.rfcore.signal.NetworkType2;
import connection.ConnectionKind;

import java.util.Date;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.BaseParseReport;
import pl.rendator.rfcore.parse.Property;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;

/**
 * Subclasses pick the record kind through getType and build the live object through createTest.
 * They may override toTest and fromTest to copy extra values, calling super so the base success
 * and error handling still runs.
 */
public abstract class BaseParseTest<T extends TestResult> extends BaseParseReport implements Subtest {
	/**
	 * Each type carries two flags. Only LATENCY, DOWNLOAD, UPLOAD and STREAMING set both;
	 * COMPOSITE, YOUTUBE and VKONTAKTE are primary only, and the rest set neither. The primary
	 * flag is kept as storesData: TestManager saves and exports only those types.
	 */
	public enum TestType2 {
		UNKNOWN(false, false),
		LATENCY(true, true),
		DOWNLOAD(true, true),
		UPLOAD(true, true),
		COMPOSITE(true, false),
		BEST_TARGET(false, false),
		WARM_UP(false, false),
		STREAMING(true, true),
		YOUTUBE(true, false),
		VKONTAKTE(true, false);

		public final boolean storesData;
		public final boolean secondary;

		TestType2(boolean primary, boolean secondary) {
			this.storesData = primary;
			this.secondary = secondary;
		}
	}

	public static final String TAG = "BaseParseTest";

	/**
	 * Set by getTest on first use and reused after that; volatile so a value written on one thread
	 * is seen by others.
	 */
	private volatile T testInstance;
	/**
	 * Each property is bound to this record under the given key, and every getter and setter below
	 * reads or writes through one of them instead of a plain field. The start group also keeps
	 * SSID, IP, ISP, service state and operator name, which the end group has no property for.
	 */
	private final Property.DateProperty startTimeProperty = new Property.DateProperty(this, "startTime");
	private final Property.DoubleProperty startPosLongitudeProperty = new Property.DoubleProperty(this, "startPosLongitude");
	private final Property.DoubleProperty startPosLatitudeProperty = new Property.DoubleProperty(this, "startPosLatitude");
	private final Property.IntegerProperty startPosAccuracyProperty = new Property.IntegerProperty(this, "startPosAccuracy");
	private final Property.DateProperty startPosTimeProperty = new Property.DateProperty(this, "startPosTime");
	private final Property.BooleanProperty startPosIsFromMockProperty = new Property.BooleanProperty(this, "startPosIsFromMock");
	private final Property.BooleanProperty startPosMockEnabledProperty = new Property.BooleanProperty(this, "startPosMockEnabled");
	private final Property.IntegerProperty startConTypeProperty = new Property.IntegerProperty(this, "startConType");
	private final Property.IntegerProperty startNetTypeProperty = new Property.IntegerProperty(this, "startNetType");
	private final Property.IntegerProperty startConStateProperty = new Property.IntegerProperty(this, "startConState");
	private final Property.IntegerProperty startServiceStateProperty = new Property.IntegerProperty(this, "startServiceState");
	private final Property.StringProperty startNetOperatorProperty = new Property.StringProperty(this, "startNetOperator");
	private final Property.StringProperty startNetOperatorNameProperty = new Property.StringProperty(this, "startNetOperatorName");
	private final Property.BooleanProperty startIsRoamingProperty = new Property.BooleanProperty(this, "startIsRoaming");
	private final Property.StringProperty startSsidProperty = new Property.StringProperty(this, "startSsid");
	private final Property.IntegerProperty startGsmSignalStrengthProperty = new Property.IntegerProperty(this, "startGsmSignalStrength");
	private final Property.IntegerProperty startLteSignalStrengthProperty = new Property.IntegerProperty(this, "startLteSignalStrength");
	private final Property.IntegerProperty startLteRsrpProperty = new Property.IntegerProperty(this, "startLteRsrp");
	private final Property.IntegerProperty startLacProperty = new Property.IntegerProperty(this, "startLac");
	private final Property.IntegerProperty startCidProperty = new Property.IntegerProperty(this, "startCid");
	private final Property.IntegerProperty startDbmProperty = new Property.IntegerProperty(this, "startDbm");
	private final Property.StringProperty startIpProperty = new Property.StringProperty(this, "startIp");
	private final Property.StringProperty startIspProperty = new Property.StringProperty(this, "startIsp");
	private final Property.StringProperty startApnProperty = new Property.StringProperty(this, "startApn");
	private final Property.JsonObjectProperty startInfoProperty = new Property.JsonObjectProperty(this, "startInfo");
	private final Property.DateProperty endTimeProperty = new Property.DateProperty(this, "endTime");
	private final Property.DoubleProperty endPosLongitudeProperty = new Property.DoubleProperty(this, "endPosLongitude");
	private final Property.DoubleProperty endPosLatitudeProperty = new Property.DoubleProperty(this, "endPosLatitude");
	private final Property.IntegerProperty endPosAccuracyProperty = new Property.IntegerProperty(this, "endPosAccuracy");
	private final Property.DateProperty endPosTimeProperty = new Property.DateProperty(this, "endPosTime");
	private final Property.BooleanProperty endPosIsFromMockProperty = new Property.BooleanProperty(this, "endPosIsFromMock");
	private final Property.BooleanProperty endPosMockEnabledProperty = new Property.BooleanProperty(this, "endPosMockEnabled");
	private final Property.IntegerProperty endConTypeProperty = new Property.IntegerProperty(this, "endConType");
	private final Property.IntegerProperty endNetTypeProperty = new Property.IntegerProperty(this, "endNetType");
	private final Property.IntegerProperty endConStateProperty = new Property.IntegerProperty(this, "endConState");
	private final Property.StringProperty endNetOperatorProperty = new Property.StringProperty(this, "endNetOperator");
	private final Property.BooleanProperty endIsRoamingProperty = new Property.BooleanProperty(this, "endIsRoaming");
	private final Property.IntegerProperty endGsmSignalStrengthProperty = new Property.IntegerProperty(this, "endGsmSignalStrength");
	private final Property.IntegerProperty endLteSignalStrengthProperty = new Property.IntegerProperty(this, "endLteSignalStrength");
	private final Property.IntegerProperty endLteRsrpProperty = new Property.IntegerProperty(this, "endLteRsrp");
	private final Property.IntegerProperty endLacProperty = new Property.IntegerProperty(this, "endLac");
	private final Property.IntegerProperty endCidProperty = new Property.IntegerProperty(this, "endCid");
	private final Property.IntegerProperty endDbmProperty = new Property.IntegerProperty(this, "endDbm");
	private final Property.StringProperty endApnProperty = new Property.StringProperty(this, "endApn");
	private final Property.JsonObjectProperty endInfoProperty = new Property.JsonObjectProperty(this, "endInfo");
	/**
	 * Ties this record to a composite run; compositeOrder holds the order number given through
	 * setCompositeOrder.
	 */
	private final Property.CompositeProperty compositeIdProperty = new Property.CompositeProperty(this, "compositeId");
	private final Property.IntegerProperty compositeOrderProperty = new Property.IntegerProperty(this, "compositeOrder");
	private final Property.BooleanProperty successProperty = new Property.BooleanProperty(this, "success");
	private final Property.StringProperty errorProperty = new Property.StringProperty(this, "error");
	private final Property.IntegerProperty stateProperty = new Property.IntegerProperty(this, "state");
	/**
	 * The attached data file, with its version and count kept beside it in separate properties.
	 */
	private final Property.FileProperty dataProperty = new Property.FileProperty(this, "data");
	private final Property.IntegerProperty dataVersionProperty = new Property.IntegerProperty(this, "dataVersion");
	private final Property.IntegerProperty dataCountProperty = new Property.IntegerProperty(this, "dataCount");
	/**
	 * Writes TestParams into this record and reads the originator back; setTestParams and
	 * getOriginator both go through it.
	 */
	private final TestParamsWriter testParamsWriter = new TestParamsWriter(this);

    /**
     * Only fromTest calls this, boxing the live object's primitive success flag.
     */
    private void writeSuccess(Boolean success) {
        successProperty.setValue(success);
    }

	/**
	 * Returns a ParseTestQueue for the given subclass and request name, seen by callers only as a
	 * ValueStore.
	 */
	public static <T extends BaseParseTest> ValueStore<T> createTestFactory(Class<T> clazz, String reqName) {
		return new ParseTestQueue<>(clazz, reqName);
	}

	/**
	 * Stays -1 until setPostWaitMs is called; this class only stores it and hands it back through
	 * getPostWait.
	 */
	private int postWaitMs = -1;

	/**
	 * Each subclass returns its fixed TestType2 entry here.
	 */
	public abstract TestType2 getType();
	/**
	 * Builds the live object that getTest caches; isReady treats a null result as not ready.
	 */
	public abstract T createTest();

	@Override
	public void cancel() {
		// The stored state is checked first, so in any state but STARTED, UNKNOWN included,
		// getTest is not called and nothing is cancelled.
		if(getState() == RunStatus.STARTED) getTest().cancel();
	}

	@Override
	public void done() {
		// Copies the finished live object's outcome into this record.
		fromTest();
	}

	@Override
	public void execute() {
		// Runs the live object, creating it first if no earlier call has.
		getTest().execute();
	}

	public final void fromTest() {fromTest(getTest());}

	public Composite getCompositeId() {return compositeIdProperty.getValue();}

	public int getCompositeOrder() {return compositeOrderProperty.getValue();}

	public ParseHelper.FileAttachment getData() {return dataProperty.getValue();}

	public Integer getDataCount() {return dataCountProperty.getValue();}

	public Integer getDataVersion() {return dataVersionProperty.getValue();}

	public String getEndApn() {return endApnProperty.getValue();}

	public int getEndCid() {return endCidProperty.getValue();}

	public int getEndConnectionState() {return endConStateProperty.getValue();}

	/**
	 * The kind is stored as its integer value and decoded here; a null kind was saved as UNKNOWN.
	 */
	public ConnectionKind getEndConnectionType() {return ConnectionKind.fromValue(endConTypeProperty.getValue());}

	public int getEndDbm() {return endDbmProperty.getValue();}

	public int getEndGsmSignalStrength() {return endGsmSignalStrengthProperty.getValue();}

	public JSONObject getEndInfo() {return endInfoProperty.getValue();}

	public int getEndLac() {return endLacProperty.getValue();}

	public int getEndLteRsrp() {return endLteRsrpProperty.getValue();}

	public int getEndLteSignalStrength() {return endLteSignalStrengthProperty.getValue();}

	public String getEndNetworkOperator() {return endNetOperatorProperty.getValue();}

	/**
	 * Stored as the type's integer code and decoded here; a null type was saved as UNKNOWN.
	 */
	public NetworkType2 getEndNetworkType() {return NetworkType2.fromCode(endNetTypeProperty.getValue());}

	public int getEndPosAccuracy() {return endPosAccuracyProperty.getValue();}

	public double getEndPosLatitude() {return endPosLatitudeProperty.getValue();}

	public double getEndPosLongitude() {return endPosLongitudeProperty.getValue();}

	public Date getEndPosTime() {return endPosTimeProperty.getValue();}

	public Date getEndTime() {return endTimeProperty.getValue();}

	public String getError() {return errorProperty.getValue();}

	public TestOriginator getOriginator() {return testParamsWriter.getOriginator();}

	public int getPostWait() {return postWaitMs;}

	@Override
	public int getProgress() {return getTest().getProgress();}

	public String getStartApn() {return startApnProperty.getValue();}

	public int getStartCid() {return startCidProperty.getValue();}

	public int getStartConnectionState() {return startConStateProperty.getValue();}

	/**
	 * Decoded from the stored integer value; setStartConnectionType saves UNKNOWN for null.
	 */
	public ConnectionKind getStartConnectionType() {return ConnectionKind.fromValue(startConTypeProperty.getValue());}

	public int getStartDbm() {return startDbmProperty.getValue();}

	public int getStartGsmSignalStrength() {return startGsmSignalStrengthProperty.getValue();}

	public JSONObject getStartInfo() {return startInfoProperty.getValue();}

	public String getStartIp() {return startIpProperty.getValue();}

	public String getStartIsp() {return startIspProperty.getValue();}

	public int getStartLac() {return startLacProperty.getValue();}

	public int getStartLteRsrp() {return startLteRsrpProperty.getValue();}

	public int getStartLteSignalStrength() {return startLteSignalStrengthProperty.getValue();}

	public String getStartNetworkOperator() {return startNetOperatorProperty.getValue();}

	public String getStartNetworkOperatorName() {return startNetOperatorNameProperty.getValue();}

	public NetworkType2 getStartNetworkType() {return NetworkType2.fromCode(startNetTypeProperty.getValue());}

	public int getStartPosAccuracy() {return startPosAccuracyProperty.getValue();}

	public double getStartPosLatitude() {return startPosLatitudeProperty.getValue();}

	public double getStartPosLongitude() {return startPosLongitudeProperty.getValue();}

	public Date getStartPosTime() {return startPosTimeProperty.getValue();}

	public int getStartServiceState() {return startServiceStateProperty.getValue();}

	public String getStartSsid() {return startSsidProperty.getValue();}

	public Date getStartTime() {return startTimeProperty.getValue();}

	/**
	 * Decodes the stored integer; setState saves UNKNOWN's value when given null.
	 */
	public RunStatus getState() {return RunStatus.fromValue(stateProperty.getValue());}

	public boolean getSuccess() {return successProperty.getValue();}

	public T getTest() {
		// The first call builds the object via createTest and later calls return that same one; if
		// createTest returned null, the next call tries again.
		if(testInstance == null) testInstance = createTest();
		return testInstance;
	}

	@Override
	public boolean isReady() {
		// Pushes the stored values into the live object first, so its answer reflects this
		// record's current settings.
		toTest();
		Subtest test = getTest();
		// Guards against createTest returning null.
		if(test == null) return false;
		return test.isReady();
	}

	public void setCompositeId(Composite composite) {compositeIdProperty.setValue(composite);}

	public void setCompositeOrder(Integer order) {compositeOrderProperty.setValue(order);}

	public void setData(ParseHelper.FileAttachment data) {dataProperty.setValue(data);}

	public void setDataCount(Integer count) {dataCountProperty.setValue(count);}

	public void setDataVersion(Integer version) {dataVersionProperty.setValue(version);}

	public void setEndApn(String apn) {endApnProperty.setValue(apn);}

	/**
	 * Narrows the Long with a plain cast, so values beyond int range wrap: 4294967297 is stored as
	 * 1. A null id stays null.
	 */
	public void setEndCid(Long cid) {endCidProperty.setValue(cid != null ? (int)(long)cid : null);}

	public void setEndConnectionState(Integer code) {endConStateProperty.setValue(code);}

	/**
	 * Null becomes UNKNOWN, so a value is always written and getEndConnectionType can decode it.
	 */
	public void setEndConnectionType(ConnectionKind kind) {if(kind == null) kind = ConnectionKind.UNKNOWN; endConTypeProperty.setValue(kind.value);}

	public void setEndDbm(Integer dbm) {endDbmProperty.setValue(dbm);}

	public void setEndGsmSignalStrength(Integer signal) {endGsmSignalStrengthProperty.setValue(signal);}

	public void setEndInfo(JSONObject info) {endInfoProperty.setValue(info);}

	public void setEndIsRoaming(Boolean isRoaming) {endIsRoamingProperty.setValue(isRoaming);}

	public void setEndLac(Integer lac) {endLacProperty.setValue(lac);}

	public void setEndLteRsrp(Integer rsrp) {endLteRsrpProperty.setValue(rsrp);}

	public void setEndLteSignalStrength(Integer signal) {endLteSignalStrengthProperty.setValue(signal);}

	public void setEndNetworkOperator(String operator) {endNetOperatorProperty.setValue(operator);}

	/**
	 * Null becomes UNKNOWN before its code is stored.
	 */
	public void setEndNetworkType(NetworkType2 type) {if(type == null) type = NetworkType2.UNKNOWN; endNetTypeProperty.setValue(type.code);}

	public void setEndPosAccuracy(Integer accuracy) {endPosAccuracyProperty.setValue(accuracy);}

	public void setEndPosIsFromMock(Boolean isFromMock) {endPosIsFromMockProperty.setValue(isFromMock);}

	public void setEndPosLatitude(Double latitude) {endPosLatitudeProperty.setValue(latitude);}

	public void setEndPosLongitude(Double longitude) {endPosLongitudeProperty.setValue(longitude);}

	public void setEndPosMockEnabled(Boolean mockEnabled) {endPosMockEnabledProperty.setValue(mockEnabled);}

	public void setEndPosTime(Date posTime) {endPosTimeProperty.setValue(posTime);}

	public void setEndTime(Date time) {
		// A null time clears the stored end time.
		endTimeProperty.setValue(time);
		// Only a non-null time updates the report's sort date, using epoch milliseconds: a Date of
		// 1000 ms sets it to 1000, while null leaves the sort date as it was.
		if(time != null) setSortDate(time.getTime());
	}

	public void setError(String error) {errorProperty.setValue(error);}

	public void setPostWaitMs(int postWaitMs) {this.postWaitMs = postWaitMs;}

	public void setStartApn(String apn) {startApnProperty.setValue(apn);}

	/**
	 * Same narrowing as setEndCid: a value beyond int range wraps, and null stays null.
	 */
	public void setStartCid(Long cid) {startCidProperty.setValue(cid != null ? (int)(long)cid : null);}

	public void setStartConnectionState(Integer code) {startConStateProperty.setValue(code);}

	/**
	 * Null becomes UNKNOWN before its value is stored.
	 */
	public void setStartConnectionType(ConnectionKind kind) {if(kind == null) kind = ConnectionKind.UNKNOWN; startConTypeProperty.setValue(kind.value);}

	public void setStartDbm(Integer dbm) {startDbmProperty.setValue(dbm);}

	public void setStartGsmSignalStrength(Integer signal) {startGsmSignalStrengthProperty.setValue(signal);}

	public void setStartInfo(JSONObject info) {startInfoProperty.setValue(info);}

	public void setStartIsRoaming(Boolean isRoaming) {startIsRoamingProperty.setValue(isRoaming);}

	public void setStartLac(Integer lac) {startLacProperty.setValue(lac);}

	public void setStartLteRsrp(Integer rsrp) {startLteRsrpProperty.setValue(rsrp);}

	public void setStartLteSignalStrength(Integer signal) {startLteSignalStrengthProperty.setValue(signal);}

	public void setStartNetworkOperator(String operator) {startNetOperatorProperty.setValue(operator);}

	public void setStartNetworkOperatorName(String operator) {startNetOperatorNameProperty.setValue(operator);}

	/**
	 * Null becomes UNKNOWN before its code is stored.
	 */
	public void setStartNetworkType(NetworkType2 type) {if(type == null) type = NetworkType2.UNKNOWN; startNetTypeProperty.setValue(type.code);}

	public void setStartPosAccuracy(Integer accuracy) {startPosAccuracyProperty.setValue(accuracy);}

	public void setStartPosIsFromMock(Boolean isFromMock) {startPosIsFromMockProperty.setValue(isFromMock);}

	public void setStartPosLatitude(Double latitude) {startPosLatitudeProperty.setValue(latitude);}

	public void setStartPosLongitude(Double longitude) {startPosLongitudeProperty.setValue(longitude);}

	public void setStartPosMockEnabled(Boolean mockEnabled) {startPosMockEnabledProperty.setValue(mockEnabled);}

	public void setStartPosTime(Date posTime) {startPosTimeProperty.setValue(posTime);}

	public void setStartServiceState(Integer code) {startServiceStateProperty.setValue(code);}

	public void setStartSsid(String ssid) {startSsidProperty.setValue(ssid);}

	public void setStartTime(Date time) {startTimeProperty.setValue(time);}

	/**
	 * Null becomes UNKNOWN, whose value getState decodes back to UNKNOWN.
	 */
	public void setState(RunStatus state) {if(state == null) state = RunStatus.UNKNOWN; stateProperty.setValue(state.getValue());}

	public void setTestParams(TestParams params) {testParamsWriter.writeParams(params);}

	/**
	 * Final, so the cached live object is always the one handed to the overridable toTest(T).
	 */
	public final void toTest() {toTest(getTest());}

	public void fromTest(T test) {
		// The success flag is always written, whatever the outcome.
		boolean success = test.getSuccess();
		writeSuccess(success);

		// On success the error property is left as it was, so any error written earlier stays.
		if(success) return;

		// On failure the error text comes from the live object's getName2; a null value keeps any
		// earlier error.
		String error = test.getName2();
		if(error != null) setError(error);
	}

	/**
	 * Empty by default; subclasses override it to copy stored values into the live object, and
	 * isReady calls it before each readiness check.
	 */
	public void toTest(T test) {}
}
