/*
 * Dagger factory that produces a SignalMonitor, despite its name, from a SignalStore, a
 * TelephonyRepository, a MainThreadDispatcher and a WifiManager. get() resolves all four providers
 * on every call and passes them to newInstance, which constructs a new monitor each time. As in
 * the other factories, the field names do not describe the types they supply.
 */
package pl.rendator.rfcore.signal;

import android.net.wifi.WifiManager;

import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class WifiSignalSourceFactory implements Factory<SignalMonitor> {
  private final Provider<SignalStore> storeProvider;

  /**
   * Supplies the TelephonyRepository, which becomes the monitor's second argument.
   */
  private final Provider<TelephonyRepository> simStateProvider;

  /**
   * Supplies the MainThreadDispatcher, whatever the field name says.
   */
  private final Provider<MainThreadDispatcher> settingsProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  public WifiSignalSourceFactory(Provider<SignalStore> storeProvider,
      Provider<TelephonyRepository> simStateProvider,
      Provider<MainThreadDispatcher> settingsProvider, Provider<WifiManager> wifiManagerProvider) {
    this.storeProvider = storeProvider;
    this.simStateProvider = simStateProvider;
    this.settingsProvider = settingsProvider;
    this.wifiManagerProvider = wifiManagerProvider;
  }

  @Override
  public SignalMonitor get() {
    // The order must match the SignalMonitor constructor: store, repository, dispatcher, then
    // WifiManager.
    return newInstance(storeProvider.get(), simStateProvider.get(), settingsProvider.get(), wifiManagerProvider.get());
  }

  public static WifiSignalSourceFactory create(Provider<SignalStore> storeProvider,
      Provider<TelephonyRepository> simStateProvider,
      Provider<MainThreadDispatcher> settingsProvider, Provider<WifiManager> wifiManagerProvider) {
    return new WifiSignalSourceFactory(storeProvider, simStateProvider, settingsProvider, wifiManagerProvider);
  }

  public static SignalMonitor newInstance(SignalStore store,
      TelephonyRepository simStateProvider, MainThreadDispatcher settingsProvider,
      WifiManager wifiManager) {
    return new SignalMonitor(store, simStateProvider, settingsProvider, wifiManager);
  }
}
