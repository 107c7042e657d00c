/*
 * Dagger factory for TelephonyRepository. It holds one Provider per constructor dependency and
 * builds a repository from their current values. get() is the injection path. create() wraps the
 * providers into a factory, and newInstance() calls the constructor with ready values, so both
 * paths share one argument order.
 */
package app.telephony2;

import android.telephony.TelephonyManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformations;
import app.slot.SlotSource;
import pl.rendator.rfcore.signal.SignalStore;

public final class TelephonyRepositoryFactory implements Factory<TelephonyRepository> {
  private final Provider<SignalStore> signalStoreProvider;

  /**
   * Supplies the SlotSource passed as the repository's second argument.
   */
  private final Provider<SlotSource> configProvider;

  private final Provider<TelephonyManager> telephonyManagerProvider;

  /**
   * Supplies the LiveDataTransformations passed as the last argument.
   */
  private final Provider<LiveDataTransformations> featureProvider;

  public TelephonyRepositoryFactory(Provider<SignalStore> signalStoreProvider,
      Provider<SlotSource> configProvider, Provider<TelephonyManager> telephonyManagerProvider,
      Provider<LiveDataTransformations> featureProvider) {
    this.signalStoreProvider = signalStoreProvider;
    this.configProvider = configProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.featureProvider = featureProvider;
  }

  @Override
  public TelephonyRepository get() {
    // Nothing is cached here: each call asks every provider for a value and constructs a new
    // repository with its own LiveData sources.
    return newInstance(signalStoreProvider.get(), configProvider.get(), telephonyManagerProvider.get(), featureProvider.get());
  }

  public static TelephonyRepositoryFactory create(Provider<SignalStore> signalStoreProvider,
      Provider<SlotSource> configProvider, Provider<TelephonyManager> telephonyManagerProvider,
      Provider<LiveDataTransformations> featureProvider) {
    return new TelephonyRepositoryFactory(signalStoreProvider, configProvider, telephonyManagerProvider, featureProvider);
  }

  /**
   * Arguments go to TelephonyRepository's constructor in its order: signal store, slot source,
   * manager, transformations.
   */
  public static TelephonyRepository newInstance(SignalStore signalStore, SlotSource config,
      TelephonyManager telephonyManager, LiveDataTransformations feature) {
    return new TelephonyRepository(signalStore, config, telephonyManager, feature);
  }
}
