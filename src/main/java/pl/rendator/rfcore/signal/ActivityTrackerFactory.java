/*
 * Builds ActivityTracker instances for a Dagger component. get() asks each provider for its value
 * at call time and passes them to newInstance, which constructs a new tracker on every call; each
 * tracker registers its own lifecycle callbacks, so sharing one instance is up to the scope of the
 * component that uses this factory.
 */
package pl.rendator.rfcore.signal;

import android.app.Application;

import app.livedata.LiveDataTransformations;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityTrackerFactory implements Factory<ActivityTracker> {
  private final Provider<Application> applicationProvider;

  private final Provider<SignalStore> storeProvider;

  private final Provider<LiveDataTransformations> transformationsProvider;

  public ActivityTrackerFactory(Provider<Application> applicationProvider,
      Provider<SignalStore> storeProvider,
      Provider<LiveDataTransformations> transformationsProvider) {
    this.applicationProvider = applicationProvider;
    this.storeProvider = storeProvider;
    this.transformationsProvider = transformationsProvider;
  }

  @Override
  public ActivityTracker get() {
    return newInstance(applicationProvider.get(), storeProvider.get(), transformationsProvider.get());
  }

  public static ActivityTrackerFactory create(Provider<Application> applicationProvider,
      Provider<SignalStore> storeProvider,
      Provider<LiveDataTransformations> transformationsProvider) {
    return new ActivityTrackerFactory(applicationProvider, storeProvider, transformationsProvider);
  }

  /**
   * Skips the providers entirely, for callers that already hold the three dependencies.
   */
  public static ActivityTracker newInstance(Application application, SignalStore store,
      LiveDataTransformations transformations) {
    return new ActivityTracker(application, store, transformations);
  }
}
