/*
 * Declares measurement control with observable LiveData for the Measurement, connection flag,
 * cells and registered cell, plus Tasks that fetch the last CellFile or upload one by id.
 */
package pl.rendator.sdk.v2;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import bolts.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.rendator.sdk.Measurement;

public interface IMeasurementManager {
	void start();

	void stop();

	LiveData<Measurement> getMeasurement();

	LiveData<Boolean> isConnected();

	LiveData<JSONArray> getCells();

	LiveData<JSONObject> getRegisteredCell();

	void bindService(Activity activity);

	void unbindService(Activity activity);

	Task<CellFile> getLastCellFile();

	Task<Void> uploadCellFile(String fileId);
}
