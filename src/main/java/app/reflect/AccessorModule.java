package app.reflect;

import android.os.Build;

import app.di.SdkConfig;
import app.logging.Log2;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Provider;

@Module
public abstract class AccessorModule
{
	private static final String TAG = "a";

	//----------------------------------------------------------------------
	// Public static interface

	@Provides
	@Named("SIMPLE")
	static Accessor provideSimpleAccessor(SdkConfig config, Provider<BypassAccessor> bypassAccessor,
										  Provider<HiddenApiAccessor> hiddenApiAccessor, Provider<DefaultAccessor> defaultAccessor)
	{
		// A failure while building either specialised accessor is only logged; the default
		// accessor is returned instead.
		try
		{
			// Levels are checked from highest down, so API level 30 and above gets the bypass
			// accessor, and 28 or 29 the hidden-API one.
			if (config.getApiLevel() >= Build.VERSION_CODES.R)
			{
				return bypassAccessor.get();
			}
			if (config.getApiLevel() >= Build.VERSION_CODES.P)
			{
				return hiddenApiAccessor.get();
			}
		}
		// HiddenApiBypass starts from ART's object layout; on a plain JVM (Robolectric) its class
		// fails to initialise with a LinkageError, which also falls back to the default accessor.
		catch (Exception | LinkageError ex)
		{
			Log2.verbose(TAG, "Error preparing accessor " + ex.getMessage());
		}

		return defaultAccessor.get();
	}

	// The unqualified Accessor (SignalStore, the slot trackers, ReflectionUtils) caches lookups of
	// the SIMPLE one.
	@Binds
	abstract Accessor bindAccessor(CachedAccessor accessor);

}
