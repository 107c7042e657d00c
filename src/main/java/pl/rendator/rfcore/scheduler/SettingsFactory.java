/*
 * Dagger factory that wraps injected SharedPreferences in a new ScheduleStore on each get(),
 * fetching the preferences from the provider every time.
 */
package pl.rendator.rfcore.scheduler;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsFactory implements Factory<ScheduleStore> {
  private final Provider<SharedPreferences> provider;

  public SettingsFactory(Provider<SharedPreferences> provider) {
    this.provider = provider;
  }

  @Override
  public ScheduleStore get() {
    return provide(provider.get());
  }

  public static SettingsFactory create(Provider<SharedPreferences> provider) {
    return new SettingsFactory(provider);
  }

  /**
   * Static builder used by get(); it can also be called directly with preferences already in hand.
   */
  public static ScheduleStore provide(SharedPreferences sharedPreferences) {
    return new ScheduleStore(sharedPreferences);
  }
}
