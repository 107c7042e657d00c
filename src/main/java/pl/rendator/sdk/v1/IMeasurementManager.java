/*
 * Declares measurement control: start, stop, read the latest Measurement, bind or unbind a service
 * per Activity, plus notification-name constants.
 */
package pl.rendator.sdk.v1;

import android.app.Activity;

import pl.rendator.sdk.Measurement;

public interface IMeasurementManager {

	String NOTIFICATION_INITIALIZED = "pl.rendator.sdk.INITIALIZED";
	String NOTIFICATION_NEW_DATA = "newGsmData";
	String NOTIFICATION_NEW_SIGNAL = "newGsmSignal";

	void start();

	void stop();

	Measurement getLastMeasurement();

	void bindService(Activity activity);
	void unbindService(Activity activity);
}
