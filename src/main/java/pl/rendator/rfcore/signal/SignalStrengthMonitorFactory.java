/*
 * Dagger factory for SignalStrengthMonitor. It keeps one provider for each of the monitor's four
 * dependencies. get() resolves all four on every call and hands them to newInstance, which
 * constructs a new monitor. The field and parameter names do not match their types, so go by the
 * declared types when wiring or reordering them.
 */
package pl.rendator.rfcore.signal;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignalStrengthMonitorFactory implements Factory<SignalStrengthMonitor> {
  /**
   * Supplies the TelephonyRepository, which becomes the monitor's first constructor argument.
   */
  private final Provider<TelephonyRepository> simStateProvider;

  /**
   * Supplies the MainThreadDispatcher, whatever the field name says.
   */
  private final Provider<MainThreadDispatcher> settingsProvider;

  /**
   * Supplies the LiveDataTransformations passed on to each signal source.
   */
  private final Provider<LiveDataTransformations> transformerProvider;

  private final Provider<SignalStore> storeProvider;

  public SignalStrengthMonitorFactory(Provider<TelephonyRepository> simStateProvider,
      Provider<MainThreadDispatcher> settingsProvider,
      Provider<LiveDataTransformations> transformerProvider,
      Provider<SignalStore> storeProvider) {
    this.simStateProvider = simStateProvider;
    this.settingsProvider = settingsProvider;
    this.transformerProvider = transformerProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public SignalStrengthMonitor get() {
    // The argument order must match the SignalStrengthMonitor constructor: repository, dispatcher,
    // transformations, store.
    return newInstance(simStateProvider.get(), settingsProvider.get(), transformerProvider.get(), storeProvider.get());
  }

  public static SignalStrengthMonitorFactory create(
      Provider<TelephonyRepository> simStateProvider,
      Provider<MainThreadDispatcher> settingsProvider,
      Provider<LiveDataTransformations> transformerProvider,
      Provider<SignalStore> storeProvider) {
    return new SignalStrengthMonitorFactory(simStateProvider, settingsProvider, transformerProvider, storeProvider);
  }

  /**
   * Despite their names, these parameters are resolved values, not providers.
   */
  public static SignalStrengthMonitor newInstance(TelephonyRepository simStateProvider,
      MainThreadDispatcher settingsProvider, LiveDataTransformations transformerProvider,
      SignalStore storeProvider) {
    return new SignalStrengthMonitor(simStateProvider, settingsProvider, transformerProvider, storeProvider);
  }
}
