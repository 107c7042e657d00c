/*
 * Module whose single binding requests eleven signal, tracker, registrar and database objects as
 * parameters and returns null. Asking for this Void makes Dagger construct every one of those
 * dependencies first, because a provides method's parameters are resolved before the method is
 * called.
 */
package app.di;

import androidx.annotation.Nullable;

import dagger.Module;
import dagger.Provides;

import app.battery.signal.BatterySignalProvider;
import app.factories.CellSignalRegistrar;
import pl.rendator.rfcore.database.room.AppDatabase;
import pl.rendator.rfcore.signal.ActivityTracker;
import pl.rendator.rfcore.signal.ConnectivitySignal;
import pl.rendator.rfcore.signal.DataConnectionSignal;
import pl.rendator.rfcore.signal.NetworkTypeSignal;
import pl.rendator.rfcore.signal.RegistrationSignal;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStrengthMonitor;
import pl.rendator.rfcore.signal.SimDataSignal;

@Module
public class SignalModule {
  /**
   * Since the binding is nullable, Dagger requires any site that injects this Void to be marked
   * nullable as well.
   */
  @Provides
  @Nullable
  Void provideVoid(RegistrationSignal registrationSignal, ActivityTracker activityTracker,
      SignalMonitor signalMonitor, ConnectivitySignal connectivitySignal,
      CellSignalRegistrar cellSignalRegistrar, SignalStrengthMonitor signalStrengthMonitor,
      SimDataSignal simDataSignal, NetworkTypeSignal networkTypeSignal,
      BatterySignalProvider batterySignalProvider, AppDatabase appDatabase,
      DataConnectionSignal dataConnectionSignal) {
    // The value itself carries nothing and is always null, so the binding is @Nullable.
    return null;
  }
}
