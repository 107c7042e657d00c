/*
 * Runs one indoor measurement session: a floor-plan image, a script of tests, and a JSON array of
 * pins placed over the plan. createIndoor builds an unsaved record with a first user pin.
 * startIndoor hands the script's test to the test runner and starts listening to registered-cell
 * updates. addUserPin records walking positions, and finishMeasurement closes the session, after
 * which saveMeasurement marks the record saved. The session state, the current indoor and its pins
 * are guarded by stateLock, because test-status callbacks and signal updates add pins alongside
 * user calls, while map images and past measurements come from cloud calls and are published
 * through LiveData.
 */
package app.measurement;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cell.model.CellStrategy;
import app.config.TestConfigurator;
import app.di.ParseConfigManager;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import app.parse.UserSessionManager;
import app.registry.ParseHelper;
import app.script.ScriptWrapper;
import scoring.ResultGrader;
import testmanager.TestManager;

import pl.rendator.rfcore.parse.BaseParseObject;
import pl.rendator.rfcore.parse.Indoor;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.rfcore.parse.check.BaseParseSpeedTest;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.RunStatus;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class IndoorManager {

	private static final String TAG = "Indoor";

	private final TestConfigurator parseFactory;
	private final UserSessionManager parseService;
	private final TestManager testRunner;
	private final SignalStore signalStore;
	private final MainThreadDispatcher dispatcher;
	private final ResultGrader resultGrader;
	private final ParseConfigManager configProvider;

	/**
	 * Filled by refreshMapImages and refreshIndoors through postValue, so the value arrives
	 * asynchronously. Each refresh replaces the whole list, and a failed call publishes an empty
	 * list.
	 */
	private final MutableLiveData<List<ISpeedtestManager.IMapImage>> mapImages;
	private final MutableLiveData<List<ISpeedtestManager.IIndoorMeasurement>> indoors;

	/**
	 * The measurement currently being recorded. startIndoor sets it, and the signal observer, the
	 * test callbacks and every save read it.
	 */
	private volatile Indoor indoor;
	/**
	 * NEW until a start is accepted, STARTED while pins are collected, FINISHED after
	 * finishMeasurement. Apart from its initial value it is read and written only under stateLock.
	 */
	private State state;
	private final Object stateLock = new Object();
	/**
	 * Keeps at most one saveIndoorWithRetry save in flight. A save requested while one is pending
	 * is dropped, not queued, so a newer pin is stored only by the next save that gets through.
	 */
	private final AtomicBoolean saveInProgress;

	/**
	 * Turns each non-null registered-cell update into a RADIO pin stamped with the current time,
	 * then saves. If the session is no longer STARTED, the observer detaches itself instead of
	 * adding a pin.
	 */
	private final Observer<CellStrategy> signalObserver = signal -> {
		if (signal == null) return;
		Log2.debug(TAG, "Signal updated " + signal);
		synchronized (stateLock) {
			if (state != State.STARTED) {
				unregisterCellListener();
				Log2.info(TAG, "Error adding pinpoint for signal - indoor not started");
				return;
			}
			try {
				addPin(indoor, createRadioPin(new Date().getTime(), signal.toJson()));
				saveIndoorWithRetry();
			} catch (JSONException e) {
				Log2.info(TAG, "Error adding pinpoint for signal", e);
			}
		}
	};

	@Inject
	public IndoorManager(TestConfigurator parseFactory, UserSessionManager parseService,
			TestManager testRunner, MainThreadDispatcher dispatcher,
			ResultGrader resultGrader, ParseConfigManager configProvider, SignalStore signalStore) {

		this.parseFactory = parseFactory;
		this.parseService = parseService;
		this.testRunner = testRunner;
		this.signalStore = signalStore;
		this.dispatcher = dispatcher;
		this.resultGrader = resultGrader;
		this.configProvider = configProvider;
		mapImages = new MutableLiveData<>();
		indoors = new MutableLiveData<>();
		state = State.NEW;
		saveInProgress = new AtomicBoolean(false);
	}

	/**
	 * Detaches signalObserver from the registered-cell source, looked up the same way startIndoor
	 * looks it up when attaching.
	 */
	private void unregisterCellListener() {
		dispatcher.removeObserver(signalStore.REGISTERED_CELL.getValue(), signalObserver);
	}

	private void saveIndoorWithRetry() {
		// Save with a 2 s timeout; if it times out, wait up to 10 s for the pending save
		// before allowing the next one.
		if (saveInProgress.compareAndSet(false, true))
			parseService.saveObject(indoor, 2000).continueWith(task -> {
				// A ParseTaskException is taken as the short save timing out. The flag then stays
				// set until the underlying save task settles or 10 s pass, so a slow save still
				// blocks new ones. Success or any other fault clears the flag at once.
				if (task.isFaulted()) {
					Exception error = task.getError();
					if (error instanceof UserSessionManager.ParseTaskException) {
						Log2.debug(TAG, "Timeout error while saving indoor");
						Task parseTask = ((UserSessionManager.ParseTaskException) error).task;
						// Without a pending task there is nothing to wait on, so the flag is
						// released immediately.
						if (parseTask != null)
							parseService.withTimeout(parseTask, 10000).continueWith(asyncTask -> {
								Log2.debug(TAG, "Long timeout error while saving indoor");
								saveInProgress.set(false);
								return Task.forResult(null);
							});
						else
							saveInProgress.set(false);
					} else {
						Log2.debug(TAG, "Error saving indoor");
						saveInProgress.set(false);
					}
				} else {
					saveInProgress.set(false);
				}
				return Task.forResult(null);
			});
	}

	/**
	 * Unlike saveIndoorWithRetry, this ignores saveInProgress. It is used for user pins and for
	 * finishing the session.
	 */
	private void saveIndoorEventually() {
		indoor.saveEventually();
	}

	/**
	 * Fetches all map images, finds the one whose objectId matches, and saves it under the new
	 * name. A failed call, a null list or an unknown id all become INDOOR_MAP_NOT_FOUND. The
	 * second stage logs an error from either stage; on success it refreshes the map-image LiveData
	 * and completes with null.
	 */
	public Task<Void> renameMapImage(String mapImageId, String newName) {
		return parseService.<List<MapImage>>callCloud("mapImage").continueWithTask(task -> {
			if (task.isFaulted()) return Task.forError(new ReasonedException(Reason.INDOOR_MAP_NOT_FOUND));
			List<MapImage> results = task.getResult();
			if (results == null) return Task.forError(new ReasonedException(Reason.INDOOR_MAP_NOT_FOUND));
			for (MapImage mapImage : results) {
				mapImage.refreshFromObject();
				if (mapImage.getObjectId().equals(mapImageId)) {
					mapImage.setName(newName);
					return parseService.save(mapImage);
				}
			}
			return Task.forError(new ReasonedException(Reason.INDOOR_MAP_NOT_FOUND));
		}).continueWithTask(task -> {
			if (task.isFaulted()) {
				Log2.verbose(TAG, "Error renaming map image", task.getError());
				return Task.forError(task.getError());
			}
			refreshMapImages();
			return Task.forResult(null);
		});
	}

	/**
	 * Posts one adapter per returned Indoor. A faulted call or a null result posts an empty list,
	 * so observers never keep stale data after a refresh.
	 */
	public void refreshIndoors() {
		parseService.<List<Indoor>>callCloud("indoors").continueWith(task -> {
			List<ISpeedtestManager.IIndoorMeasurement> result = new ArrayList<>();
			if (!task.isFaulted()) {
				List<Indoor> results = task.getResult();
				if (results != null)
					for (Indoor indoor : results) {
						BaseParseObject mapImage = indoor.getMapImage();
						if (mapImage != null) mapImage.refreshFromObject();
						result.add(new IndoorMeasurementAdapter(indoor));
					}
			}
			indoors.postValue(result);
			return null;
		});
	}

	/**
	 * Allowed only after finishMeasurement, otherwise BUSY. The record is marked and queued
	 * outside the lock. The returned task is already complete, so callers do not wait for the
	 * save. State stays FINISHED, so repeated calls queue the save again.
	 */
	public Task<ISpeedtestManager.IIndoorMeasurement> saveMeasurement() throws ReasonedException {
		Indoor fromWorker;
		synchronized (stateLock) {
			if (state != State.FINISHED) throw new ReasonedException(Reason.BUSY);
			fromWorker = indoor;
		}

		fromWorker.setIsSaved();
		fromWorker.saveEventually();

		return Task.forResult(new IndoorMeasurementAdapter(fromWorker));
	}

	/**
	 * A copy of the last user position, stamped now, is appended before interpolation. This gives
	 * trailing radio and test pins a following user pin, and since both user pins share
	 * coordinates those pins land on that spot. State becomes FINISHED before the runner stops, so
	 * test callbacks that arrive late see it and are only logged.
	 */
	public ISpeedtestManager.IIndoorMeasurement finishMeasurement() throws ReasonedException {
		synchronized (stateLock) {
			if (state != State.STARTED) throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
			addLastUserPin(indoor);
			indoor.setPins(interpolatePins(indoor.getPins()));

			saveIndoorEventually();
			state = State.FINISHED;
			unregisterCellListener();
			testRunner.stop2();
			refreshIndoors();
			return new IndoorMeasurementAdapter(indoor);
		}
	}

	/**
	 * Builds a new record without touching state and without saving. The map image and script must
	 * be this package's wrapper types, or the casts throw ClassCastException. The first pin is a
	 * user pin at (x, y) with id 0.
	 */
	public ISpeedtestManager.IIndoorMeasurement createIndoor(ISpeedtestManager.IMapImage mapImage, ISpeedtestManager.IScript script, TestParams params, int x,
			int y) throws ReasonedException {

		Indoor indoor = parseFactory.createIndoor();
		indoor.setMapImage(((MapImageWrapper) mapImage).mapImage);
		indoor.setScript(((ScriptWrapper) script).script);
		if (params != null) {
			indoor.setProject(params.project);
			indoor.setLocation(params.location);
			indoor.setTags(params.tags);
		}
		indoor.setPins(new JSONArray());
		try {
			addPin(indoor, createUserPin(x, y));
		} catch (JSONException e) {
			throw new ReasonedException(Reason.WRONG_PINPOINT);
		}

		return new IndoorMeasurementAdapter(indoor);
	}

	/**
	 * Map images without an attached file (getImage null) are left out of the published list.
	 */
	public void refreshMapImages() {
		parseService.<List<MapImage>>callCloud("mapImage").continueWith(task -> {
			List<ISpeedtestManager.IMapImage> result = new ArrayList<>();
			if (!task.isFaulted()) {
				List<MapImage> results = task.getResult();
				if (results != null) for (MapImage mapImage : results) {
					mapImage.refreshFromObject();
					if (mapImage.getImage() == null) continue;
					result.add(new MapImageWrapper(mapImage));
				}
			}
			mapImages.postValue(result);
			return null;
		});
	}

	/**
	 * Every call starts a refresh and returns the same LiveData, so its value updates some time
	 * after this returns.
	 */
	public MutableLiveData<List<ISpeedtestManager.IMapImage>> getMapImages() {
		refreshMapImages();
		return this.mapImages;
	}

	private String removePrefix(final String text, final String prefix) {
		return text != null && prefix != null && text.startsWith(prefix) ? text.substring(prefix.length()) : text;
	}

	/**
	 * The result includes the dot: "plan.png" gives ".png". Only the last path segment is read,
	 * and a name with no dot gives an empty string.
	 */
	private String fileExtension(String fileName) {
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf(".");
		return dot < 0 ? "" : name.substring(dot);
	}

	/**
	 * No id is set here; addPin assigns it. The timestamp is the creation time, which
	 * interpolatePins uses to place neighbouring pins.
	 */
	private JSONObject createUserPin(int x, int y) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("x", x);
		jsonObject.put("y", y);
		jsonObject.put("timestamp", new Date().getTime());
		jsonObject.put("type", PinType.USER.name());
		return jsonObject;
	}

	public Task<ISpeedtestManager.IMapImage> addMapImage(String imagePath, int width, int height) {
		return addMapImageNamed(imagePath, width, height, null);
	}

	@SneakyThrows
	public Task<ISpeedtestManager.IMapImage> addMapImageNamed(String imagePath, int width, int height, String name) {
		MapImage mapImage = parseFactory.createMapImage();
		mapImage.setHeight(height);
		mapImage.setWidth(width);
		mapImage.setLastUsed(new Date());
		mapImage.setName(name);
		mapImage.setImage(new ParseHelper.FileAttachment(new File(removePrefix(imagePath, "file://")), "mapImage" + fileExtension(imagePath), false));
		mapImage.add(configProvider.getState().getRegistry());

		return parseService.save(mapImage).continueWithTask(task -> {
			if (task.isFaulted()) return Task.forError(new ReasonedException(Reason.INDOOR_MAP_EMPTY));
			refreshMapImages();
			return Task.forResult(new MapImageWrapper(task.getResult()));
		});
	}

	/**
	 * Scans backwards from fromPosition inclusive. A negative start returns null without reading
	 * any pin.
	 */
	private JSONObject findLastUserPin(JSONArray pins, int fromPosition) {
		for (int i = fromPosition; i >= 0; i--) {
			JSONObject jsonObject = pins.optJSONObject(i);
			if (PinType.USER.name().equals(jsonObject.optString("type"))) return jsonObject;
		}
		return null;
	}

	/**
	 * Like getMapImages: each call refreshes, and the returned LiveData is filled asynchronously.
	 */
	public MutableLiveData<List<ISpeedtestManager.IIndoorMeasurement>> getIndoors() {
		refreshIndoors();
		return indoors;
	}

	/**
	 * Rejects only a session that is already STARTED, so a FINISHED record can be replaced by a
	 * new one. indoor is assigned before the script check and the runner check, so a later
	 * UNKNOWN_TEST or BUSY failure still leaves this record as the current one.
	 */
	public ISpeedtestManager.IIndoorMeasurement startIndoor(ISpeedtestManager.IIndoorMeasurement incomingIndoor) throws ReasonedException {

		Indoor fromWorker = ((IndoorMeasurementAdapter) incomingIndoor).indoor;

		synchronized (stateLock) {
			if (state == State.STARTED) throw new ReasonedException(Reason.BUSY);
			indoor = fromWorker;

			Script script = fromWorker.getScript();
			if (script == null) throw new ReasonedException(Reason.UNKNOWN_TEST);

			pl.rendator.rfcore.parse.check.template.creator.TestParams.TestParamsBuilder testParamsBuilder =
					new pl.rendator.rfcore.parse.check.template.creator.TestParams.TestParamsBuilder();
			pl.rendator.rfcore.parse.check.template.creator.TestParams testParams = testParamsBuilder
					.setTestOriginator(TestOriginator.USER)
					.setProject(fromWorker.getProject())
					.setLocation(fromWorker.getLocation())
					.setTags(fromWorker.getTags())
					.build();

			BaseParseTest test = parseFactory.createTestFromJson(script.getScript(), testParams, true);

			// Only test types with the secondary flag (the single measurements) add TEST_START and
			// TEST_END pins. FINISHED also merges the per-sample results into the pins.
			boolean accepted = testRunner.startTest(test, (status, data) -> {
				try {
					switch (status) {
						case STARTED:
							if (data.getType().secondary) synchronized (stateLock) {
								// The callback checks state again under the lock because it can
								// fire after finishMeasurement. A stale callback throws
								// INDOOR_NOT_STARTED, and the catch below turns that into stopping
								// the runner.
								if (state != State.STARTED) throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
								addPin(indoor, createEventPin(PinType.TEST_START, data, data.getStartTime().getTime()));
								saveIndoorWithRetry();
							}
							break;
						case FINISHED:
							if (data.getType().secondary) synchronized (stateLock) {
								if (state != State.STARTED) throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
								addPin(indoor, createEventPin(PinType.TEST_END, data, data.getEndTime().getTime()));
								mergeTestResults(data);
								saveIndoorWithRetry();
							}
							break;
						default:
							break;
					}
				} catch (JSONException e) {
					Log2.info(TAG, "Error adding pinpoint", e);
				} catch (ReasonedException e) {
					Log2.info(TAG, "Error adding pinpoint", e);
					if (e.reason == Reason.INDOOR_NOT_STARTED) testRunner.stop2();
				}
			});

			// state becomes STARTED only once the runner accepts the test, so a rejected start
			// leaves the previous state. The observer is bound to the process lifecycle rather
			// than a screen.
			if (!accepted) throw new ReasonedException(Reason.BUSY);
			state = State.STARTED;
			dispatcher.observe(signalStore.REGISTERED_CELL.getValue(), ProcessLifecycleOwner.get(), signalObserver);
			fromWorker.setStartTime(new Date());
			// The script must produce a Composite test, or this cast throws after the runner has
			// already started.
			fromWorker.setComposite((Composite) test);
			saveIndoorWithRetry();
			return incomingIndoor;
		}
	}

	/**
	 * Radio pins carry no x or y, so interpolatePins later places them between user pins.
	 */
	private JSONObject createRadioPin(long eventTime, JSONObject signalInfo) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", PinType.RADIO.name());
		jsonObject.put("timestamp", eventTime);
		jsonObject.put("registeredCell", signalInfo);
		return jsonObject;
	}

	/**
	 * result and description are added only for a finished, successful LATENCY, DOWNLOAD or UPLOAD
	 * test. Other types and failed tests carry only testSuccess on top of the common fields.
	 */
	private JSONObject createEventPin(PinType eventType, BaseParseTest<?> test, long eventTime) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", eventType.name());
		jsonObject.put("testType", test.getType().name());
		jsonObject.put("testId", test.getObjectId());
		jsonObject.put("timestamp", eventTime);
		if (test.getState() == RunStatus.FINISHED) {
			boolean success = test.getSuccess();
			jsonObject.put("testSuccess", success);
			if (success) {
				String errorText = "err";
				switch (test.getType()) {
					case LATENCY:
						Latency latencyTest = (Latency) test;
						jsonObject.put("result", latencyTest.getRttAvg());
						jsonObject.put("description",
								latencyTest.getSuccess() ? resultGrader.formatLatency(Double.valueOf(latencyTest.getRttAvg())) : errorText);
						break;
					case DOWNLOAD:
					case UPLOAD:
						BaseParseSpeedTest<?> speedTest = (BaseParseSpeedTest) test;
						jsonObject.put("result", speedTest.getSpeed());
						jsonObject.put("description",
								speedTest.getSuccess() ? resultGrader.formatSpeed(Double.valueOf(speedTest.getSpeed() * 1.0)) : errorText);
						break;
					default:
						break;
				}
			}
		}
		return jsonObject;
	}

	/**
	 * The timestamp and value are read with optLong, so a missing field becomes 0 and such a
	 * sample sorts first in the merge.
	 */
	private JSONObject createTestResultPin(BaseParseTest<?> test, JSONObject testResult) throws JSONException {
		JSONObject jsonObject = createEventPin(PinType.TEST_RESULT, test, testResult.optLong("timestamp"));
		jsonObject.put("testValue", testResult.optLong("value"));
		return jsonObject;
	}

	/**
	 * Scans forwards from fromPosition inclusive and returns null if no user pin follows.
	 */
	private JSONObject findUserPin(JSONArray pins, int fromPosition) {
		for (int i = fromPosition; i < pins.length(); i++) {
			JSONObject jsonObject = pins.optJSONObject(i);
			if (PinType.USER.name().equals(jsonObject.optString("type"))) return jsonObject;
		}
		return null;
	}

	// Places pins without coordinates on the line between the surrounding user pins, by timestamp.
	private JSONArray interpolatePins(JSONArray source) {
		double yFactor = 0.0;
		JSONObject lastUserObject = null;
		double timeFactor = 1.0;
		double xFactor = 0.0;
		JSONObject nextUserObject = null;
		for (int i = 0; i < source.length(); i++) {
			JSONObject jsonObject = source.optJSONObject(i);
			if (jsonObject == null) continue;

			if (PinType.USER.name().equals(jsonObject.optString("type"))) {
				lastUserObject = jsonObject;
				nextUserObject = null;
			} else if (jsonObject.optInt("x", -1) == -1 && lastUserObject != null) {
				if (nextUserObject == null) {
					nextUserObject = findUserPin(source, i + 1);
					// With no later user pin, the remaining pins are left unplaced until a user
					// pin is added or the session finishes.
					if (nextUserObject == null) return source;
					timeFactor = fieldDifference(nextUserObject, lastUserObject, "timestamp");
					xFactor = fieldDifference(nextUserObject, lastUserObject, "x");
					yFactor = fieldDifference(nextUserObject, lastUserObject, "y");
				}

				// Example: user pins at t=0 (10,20) and t=100 (50,60), and a radio pin at t=25.
				// The ratio is 0.25, so x = 10 + 0.25·40 = 20 and y = 20 + 0.25·40 = 30.
				double timeRatio = fieldDifference(jsonObject, lastUserObject, "timestamp") / timeFactor;

				try {
					jsonObject.put("x", Math.round(lastUserObject.optLong("x") + timeRatio * xFactor));
					jsonObject.put("y", Math.round(lastUserObject.optLong("y") + timeRatio * yFactor));
				} catch (JSONException e) {
					Log2.info(TAG, "Error adding calculated pinpoint", e);
				}
			}
		}
		return source;
	}

	// Merges the test's per-sample results into the pins in timestamp order and renumbers the ids.
	private void mergeTestResults(BaseParseTest<?> test) {
		if (test == null) return;
		JSONObject endInfo = test.getEndInfo();
		if (endInfo == null) return;
		JSONArray testResults = endInfo.optJSONArray("testResults");
		if (testResults == null) return;
		JSONArray pins = indoor.getPins();
		JSONArray resultPins = new JSONArray();
		JSONObject testResult = testResults.optJSONObject(0);
		JSONObject userPin = pins.optJSONObject(0);
		int testResultPosition = 0;
		int combinedPinPosition = 0;
		int userPinPosition = 0;

		// Two-way merge of the existing pins (of every type) with the samples, both read in array
		// order by timestamp; a tie goes to the existing pin. Example: pins at t=10 and t=30 with
		// samples at t=20 and t=30 give the order 10, 20s, 30, 30s with ids 0–3. Existing pin
		// objects are renumbered in place.
		while (testResult != null || userPin != null) {
			if (testResult == null || (userPin != null && userPin.optLong("timestamp") <= testResult.optLong("timestamp"))) {
				try {
					userPin.put("id", combinedPinPosition++);
					resultPins.put(userPin);
				} catch (JSONException e) {
					Log2.info(TAG, "Error adding user point", e);
				}
				userPinPosition++;
				userPin = userPinPosition < pins.length() ? pins.optJSONObject(userPinPosition) : null;
			} else {
				try {
					JSONObject testResultPin = createTestResultPin(test, testResult);
					testResultPin.put("id", combinedPinPosition++);
					resultPins.put(testResultPin);
				} catch (JSONException e) {
					Log2.info(TAG, "Error adding test result", e);
				}
				testResultPosition++;
				testResult = testResultPosition < testResults.length() ? testResults.optJSONObject(testResultPosition) : null;
			}
		}
		indoor.setPins(interpolatePins(resultPins));
	}

	/**
	 * The id is the array length before appending, so ids equal positions while pins are only
	 * appended. mergeTestResults renumbers to keep that true after inserting pins.
	 */
	private JSONArray addPin(Indoor saveFile, JSONObject pin) throws JSONException {
		JSONArray pins = saveFile.getPins();
		pin.put("id", pins.length());
		pins.put(pin);
		saveFile.setPins(pins);
		return pins;
	}

	/**
	 * Missing fields read as 0 through optLong, so a pin without a timestamp counts as time 0.
	 */
	private double fieldDifference(JSONObject pin1, JSONObject pin2, String field) {
		return pin1.optLong(field) - pin2.optLong(field);
	}

	/**
	 * Adds a segment only when the newest pin is a user pin and an earlier user pin exists; the
	 * segment runs from that earlier pin to the newest one. If either lacks x or y, getInt throws,
	 * the error is logged and no segment is added. A null paths value starts a new array.
	 */
	private JSONArray addPath(JSONArray pins, JSONArray paths) {
		if (paths == null) paths = new JSONArray();

		JSONObject lastObject = pins.optJSONObject(pins.length() - 1);
		if (!PinType.USER.name().equals(lastObject.optString("type"))) return paths;
		JSONObject previousUserObject = findLastUserPin(pins, pins.length() - 2);
		if (previousUserObject == null) return paths;

		JSONObject pathObject = new JSONObject();
		try {
			pathObject.put("id", paths.length());
			pathObject.put("startX", previousUserObject.getInt("x"));
			pathObject.put("startY", previousUserObject.getInt("y"));
			pathObject.put("startColor", "#3d423e");
			pathObject.put("endX", lastObject.getInt("x"));
			pathObject.put("endY", lastObject.getInt("y"));
			pathObject.put("endColor", "#3d423e");
			paths.put(pathObject);
		} catch (JSONException e) {
			Log2.verbose(TAG, "Error adding path", e);
		}
		return paths;
	}

	/**
	 * Bounds include the width and height, so on an 800-wide plan x may be 0 to 800. The new user
	 * pin lets interpolation place the pins recorded since the previous one, and a path segment is
	 * drawn to it.
	 */
	public ISpeedtestManager.IIndoorMeasurement addUserPin(int x, int y) throws ReasonedException {
		synchronized (stateLock) {
			if (state != State.STARTED) throw new ReasonedException(Reason.INDOOR_NOT_STARTED);
			MapImage mapImage = indoor.getMapImage();
			if (!isInRange(x, 0, mapImage.getWidth()) || !isInRange(y, 0, mapImage.getHeight())) throw new ReasonedException(Reason.WRONG_PINPOINT);
			try {
				addPin(indoor, createUserPin(x, y));
			} catch (JSONException e) {
				throw new ReasonedException(Reason.WRONG_PINPOINT);
			}

			indoor.setPins(interpolatePins(indoor.getPins()));
			indoor.setPaths(addPath(indoor.getPins(), indoor.getPaths()));

			saveIndoorEventually();
			return new IndoorMeasurementAdapter(indoor);
		}
	}

	/**
	 * Repeats the last known position with the current timestamp. If there is no user pin, nothing
	 * is added.
	 */
	private void addLastUserPin(Indoor saveFile) {
		JSONArray pins = saveFile.getPins();
		JSONObject lastUserObject = findLastUserPin(pins, pins.length() - 1);
		if (lastUserObject == null) {
			Log2.verbose(TAG, "No user pinpoint found");
			return;
		}
		try {
			addPin(saveFile, createUserPin(lastUserObject.optInt("x"), lastUserObject.optInt("y")));
		} catch (JSONException e) {
			Log2.verbose(TAG, "Eroor creating last user pinpoint", e);
		}
	}

	private boolean isInRange(int value, int rangeFrom, int rangeTill) {
		return value >= rangeFrom && value <= rangeTill;
	}

	/**
	 * NEW → STARTED → FINISHED, and startIndoor can move FINISHED back to STARTED for a new
	 * record.
	 */
	private enum State {
		NEW, STARTED, FINISHED
	}

	/**
	 * The names are stored as the pins' "type" string, so renaming a constant changes stored data
	 * and stops existing pins from matching.
	 */
	private enum PinType {
		USER, TEST_START, TEST_END, TEST_RESULT, RADIO
	}
}
