/*
 * Holds the app-wide AppComponent in a static field that init() sets. It also offers null-tolerant
 * equality and hashing helpers.
 */
package app.registry;

import android.app.Application;

import app.di.AppComponent;
import app.di.AppModule;
import app.di.DaggerAppComponent;
import app.logging.LoggerProvider;
import app.provider.CellInfoSource;

import java.util.Arrays;

public class Components {

	/**
	 * Stays null until init() runs; a second init() replaces it with a newly built component.
	 */
	public static AppComponent component;

	public static void init(
			Application application,
			AppModule appModule,
			CellInfoSource cellInfoSource,
			LoggerProvider loggerProvider) {

		component = DaggerAppComponent.builder()
				.cellInfoSource(cellInfoSource)
				.loggerProvider(loggerProvider)
				.appModule(appModule)
				.build();

		component.getVoid();
	}

	public static boolean objectsEqual(Object a, Object b) {
		// True when both values are null or are the same reference; otherwise defers to
		// a.equals(b).
		return a == b || (a != null && a.equals(b));
	}

	public static int hashAll(Object ...objects) {
		return Arrays.hashCode(objects);
	}
}
