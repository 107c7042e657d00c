/*
 * Adapts the v1 measurement manager and the SignalStore to the v2 IMeasurementManager interface.
 * Bind, unbind, start and stop pass straight to the v1 manager, and the cell and connection
 * LiveData views are read from SignalStore values, mapped to JSON where needed. Measurements come
 * from the nested MeasurementSource. It re-reads the v1 manager's last measurement on each
 * "newGsmSignal" local broadcast, but only while its receiver is registered. Cell files are read
 * through CellFileRepository once the config state is initialized, and uploaded as ParseCellFile
 * objects through UserSessionManager.
 */
package app.di4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cell.model.CellStrategy;
import app.config.TestConfigurator;
import app.di.ParseConfigManager;
import app.livedata.ActivationAwareLiveData;
import app.livedata.ActivationCounter;
import app.logging.Log2;
import app.parse.UserSessionManager;
import app.registry.ParseHelper;
import app.registry.ParseHelper.FileAttachment;

import bolts.Task;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.rfcore.parse.cellfile.ParseCellFile;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.CellFile;
import pl.rendator.sdk.v2.IMeasurementManager;

@Singleton
public class MeasurementManager implements IMeasurementManager {

	private final pl.rendator.sdk.v1.IMeasurementManager manager;

	private final MeasurementSource source;

	private final SignalStore signals;

	private final TestConfigurator parserFactory;

	private final ParseConfigManager contextSource;

	private final UserSessionManager uploader;

	private final CellFileRepository cellFiles;

	@Inject
	public MeasurementManager(pl.rendator.sdk.v1.IMeasurementManager manager,
							  MeasurementSource source,
							  SignalStore signals,
							  TestConfigurator parserFactory,
							  ParseConfigManager contextSource,
							  UserSessionManager uploader,
							  CellFileRepository cellFiles) {
		this.manager = manager;
		this.source = source;
		this.signals = signals;
		this.parserFactory = parserFactory;
		this.contextSource = contextSource;
		this.uploader = uploader;
		this.cellFiles = cellFiles;
	}

	@Override
	public void bindService(Activity activity) {
		manager.bindService(activity);
	}

	@Override
	public LiveData<JSONArray> getCells() {
		// Each call returns a new mapped LiveData; every emission of LAST_10_CELLS becomes a fresh
		// JSONArray with one toJson() entry per CellStrategy, in list order.
		return Transformations.map(
				signals.LAST_10_CELLS.getValue(),
				input -> {
					JSONArray array = new JSONArray();
					for (CellStrategy cell : input) {
						array.put(cell.toJson());
					}
					return array;
				});
	}

	@Override
	public Task<CellFile> getLastCellFile() {

		// This failure is returned as a faulted Task rather than thrown, so callers see it only in
		// their continuation.
		if (!contextSource.getState().isInitialized()) {
			return Task.forError(new Exception("Context not ready"));
		}

		return cellFiles.fetchLatest();
	}

	@Override
	public LiveData<Measurement> getMeasurement() {
		return source.getMeasurement2();
	}

	@Override
	public LiveData<JSONObject> getRegisteredCell() {
		// A null registered cell maps to a null JSON value instead of failing inside the mapping.
		return Transformations.map(
				signals.REGISTERED_CELL.getValue(),
				input -> input == null ? null : input.toJson());
	}

	@Override
	public LiveData<Boolean> isConnected() {
		return signals.IS_CONNECTED.getValue();
	}

	@Override
	public void start() {
		manager.start();
	}

	@Override
	public void stop() {
		manager.stop();
	}

	@Override
	public void unbindService(Activity activity) {
		manager.unbindService(activity);
	}

	@Override
	@SneakyThrows
	public Task<Void> uploadCellFile(String cellDataURI) {

		ParseCellFile parseCellFile = parserFactory.createCellFile();

		String path = stripPrefix(cellDataURI, "file://");

		// The stored name is "cellFile" plus the extension of the URI, so ".../data.csv" gives
		// "cellFile.csv" and a name without a dot gives plain "cellFile".
		FileAttachment attachment = new FileAttachment(new File(path), "cellFile" + extensionOf(cellDataURI), false);
		parseCellFile.setFile(attachment);
		// getLastCellFile finds the files by their user.
		parseCellFile.setUser(ParseHelper.getCurrentUser());
		parseCellFile.add(contextSource.getState().getRegistry());

		Task<?> task = uploader.save(parseCellFile);
		// The continuation runs on both success and failure. Any save error is replaced by
		// SAVE_FAILED, so the original cause does not reach the caller, and success yields a null
		// result.
		return task.continueWithTask(input -> {

			if (input.isFaulted()) {
				return Task.forError(new ReasonedException(Reason.SAVE_FAILED));
			}
			return Task.forResult(null);
		});
	}

	private String stripPrefix(String source, String prefix) {

		// A null source comes back as null, and a null prefix leaves the source unchanged.
		if (source == null || prefix == null) {
			return source;
		}

		if (source.startsWith(prefix)) {
			return source.substring(prefix.length());
		}
		else {
			return source;
		}
	}

	/**
	 * Returns the file name's text from its last dot, dot included, or "" when it has no dot.
	 */
	private String extensionOf(String path) {

		// Only the last path segment is examined, so a dot in a directory does not count: "/a.b/c"
		// gives "" and "x.tar.gz" gives ".gz".
		String name = new File(path).getName();
		int index = name.lastIndexOf(".");

		if (index < 0) {
			return "";
		}

		return name.substring(index);
	}

	/**
	 * Publishes the last measurement of {@link pl.rendator.sdk.v1.IMeasurementManager}
	 * whenever a "newGsmSignal" broadcast arrives, while observed.
	 */
	@Singleton
	public static class MeasurementSource extends ActivationCounter {

		private final LocalBroadcastManager broadcasts;

		private final pl.rendator.sdk.v1.IMeasurementManager manager;

		/**
		 * Built with this counter. The counter's onFirstSource and onLastSourceRemoved hooks below
		 * register and unregister the broadcast receiver.
		 */
		private final ActivationAwareLiveData<Measurement> liveData;

		private final BroadcastReceiver receiver;

		@Inject
		public MeasurementSource(
				LocalBroadcastManager broadcasts,
				pl.rendator.sdk.v1.IMeasurementManager manager
		) {
			this.broadcasts = broadcasts;
			this.manager = manager;
			this.liveData = new ActivationAwareLiveData<>(this, null);
			this.receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The intent's contents are ignored; each matching broadcast only triggers a
					// fresh read of the manager's last measurement.
					publish();
				}
			};
		}

		private Measurement latestMeasurement() {
			return manager.getLastMeasurement();
		}

		private void register() {

			Log2.debug(TAG, "Registering for measurement changes");

			IntentFilter filter = new IntentFilter();
			filter.addAction("newGsmSignal");
			broadcasts.registerReceiver(receiver, filter);
		}

		private void publish() {
			// postValue hands the value to the main thread, so this can run from the receiver or
			// any thread. If several posts arrive before delivery, only the latest value may be
			// seen.
			liveData.postValue(latestMeasurement());
		}

		@Override
		protected void onFirstSource() {
			register();
			publish();
		}

		@Override
		protected void onLastSourceRemoved() {
			// Pairs with register(); after this, broadcasts no longer update liveData until the
			// next onFirstSource.
			unregister();
		}

		public LiveData<Measurement> getMeasurement2() {
			return liveData;
		}

		protected void unregister() {
			Log2.debug(TAG, "Unregistering from measurement changes");
			broadcasts.unregisterReceiver(receiver);
		}
	}
}
