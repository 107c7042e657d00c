/*
 * Exposes battery percentage, charging state, temperature and a combined BatteryInfo as LiveData
 * and registers all four with the SignalStore when the singleton is built. Each single-value
 * LiveData registers an ACTION_BATTERY_CHANGED receiver only while it has active observers and
 * unregisters it in onInactive. The percentage LiveData also polls BatteryManager on a background
 * coroutine. The combined MediatorLiveData subscribes to the three sources, so observing it
 * activates them, and it rebuilds its snapshot whenever any one of them emits.
 */
package app.battery.signal

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pl.rendator.rfcore.signal.SignalStore

/**
 * Provides battery related signals to the [SignalStore]
 * Signal state changes are delivered through LiveData
 */
@Singleton
class BatterySignalProvider @Inject constructor(
    private val application: Application,
    signalStore: SignalStore
) {
    companion object {
        /**
         * Gap between capacity polls, turned into a Duration at the delay, so 5 means five
         * minutes.
         */
        private const val UPDATE_INTERVAL_MINUTES = 5
    }

    /**
     * Polling jobs run on the Default dispatcher here and are cancelled one by one in onInactive;
     * this class never cancels the scope itself.
     */
    private val scope =
        CoroutineScope(Dispatchers.Default)

    private val batteryManager: BatteryManager by lazy {
        // Throws if the service cannot be obtained; being lazy, the lookup happens on the first
        // poll or charging check, not at construction.
        ContextCompat.getSystemService(application, BatteryManager::class.java)!!
    }

    // Lazily initialized LiveData instances
    private val percentageLiveData: LiveData<Int> by lazy { createBatteryPercentageLiveData() }
    private val chargingData: LiveData<Boolean> by lazy { createChargingLiveData() }
    private val temperatureData: LiveData<Int> by lazy { createTemperatureLiveData() }


    /**
     * Each getter call forces its lazy LiveData, so the instances registered individually are the
     * same ones fed into the BATTERY_INFO mediator.
     */
    init {
        // Register all battery signals with the SignalStore
        signalStore.registerSignal(signalStore.BATTERY_PERCENTAGE, getBatteryPercentageLiveData())
        signalStore.registerSignal(signalStore.IS_CHARGING, getChargingLiveData())
        signalStore.registerSignal(signalStore.BATTERY_TEMPERATURE_CELSIUS, getTemperatureLiveData())
        signalStore.registerSignal(signalStore.BATTERY_INFO, buildBatteryInfoLiveData())
    }

    private fun getTemperatureLiveData(): LiveData<Int> {
        return temperatureData
    }

    private fun getChargingLiveData(): LiveData<Boolean> {
        return chargingData
    }

    private fun getBatteryPercentageLiveData(): LiveData<Int> {
        return percentageLiveData
    }


    private fun createTemperatureLiveData(): LiveData<Int> {
        return TemperatureLiveData()
    }

    private fun createChargingLiveData(): LiveData<Boolean> {
        return ChargingLiveData()
    }

    private fun createBatteryPercentageLiveData(): LiveData<Int> {
        return BatteryPercentageLiveData()
    }

    private fun buildBatteryInfoLiveData(): MediatorLiveData<BatteryInfo> {
        val batteryInfo = MediatorLiveData<BatteryInfo>()
        // Nothing observes the sources yet, so their values are unset and the first snapshot is
        // BatteryInfo(0, false, 0, now).
        batteryInfo.value = BatteryInfo(
            batteryPercentage = getBatteryPercentageLiveData().value ?: 0,
            isCharging = getChargingLiveData().value ?: false,
            temperatureCelsius = getTemperatureLiveData().value ?: 0,
            timestamp = Date()
        )
        // Each emission replaces one field and refreshes the timestamp; a percentage of 80 yields
        // (80, previous charging, previous temperature, now). The copy is never skipped, because
        // the value was set just above.
        batteryInfo.addSource(getBatteryPercentageLiveData()) { percentage ->
            batteryInfo.value = batteryInfo.value?.copy(batteryPercentage = percentage, timestamp = Date())
        }
        batteryInfo.addSource(getChargingLiveData()) { charging ->
            batteryInfo.value = batteryInfo.value?.copy(isCharging = charging, timestamp = Date())
        }
        batteryInfo.addSource(getTemperatureLiveData()) { temperature ->
            batteryInfo.value = batteryInfo.value?.copy(temperatureCelsius = temperature, timestamp = Date())
        }

        return batteryInfo
    }


    private inner class BatteryPercentageLiveData : LiveData<Int>() {
        private var batteryReceiver: BroadcastReceiver? = null
        private var pollingJob: Job? = null

        /**
         * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
         * right after registering, before the first poll delay ends.
         */
        override fun onActive() {
            // Battery broadcasts update the percentage between polls; onInactive unregisters it.
            batteryReceiver = PercentageReceiver().also {
                ContextCompat.registerReceiver(
                    application,
                    it,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    ContextCompat.RECEIVER_EXPORTED
                )
            }
            // Start polling for battery percentage
            pollingJob = scope.launch {
                // The first capacity is posted at once, then every interval. postValue is used
                // because the loop runs off the main thread.
                while (isActive) {
                    postValue(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
                    delay(UPDATE_INTERVAL_MINUTES.minutes)
                }
            }
        }

        /**
         * Clearing both fields lets the next onActive register a new receiver and start a new job
         * instead of leaking the old ones.
         */
        override fun onInactive() {
            batteryReceiver?.let { application.unregisterReceiver(it) }
            pollingJob?.cancel()
            batteryReceiver = null
            pollingJob = null
        }

        inner class PercentageReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, Int.MIN_VALUE)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, Int.MIN_VALUE)

                // Int.MIN_VALUE marks a missing extra; in that case the broadcast is ignored and
                // the last value stays.
                if (level != Int.MIN_VALUE && scale != Int.MIN_VALUE) {
                    // Level is scaled to a percentage, for example level 45 and scale 50 give 4500
                    // / 50.0 = 90.
                    value = (level.times(100) / scale.toFloat()).toInt()
                }
            }
        }
    }


    private inner class ChargingLiveData : LiveData<Boolean>() {
        private var batteryReceiver: BroadcastReceiver? = null

        /**
         * The first value comes from BatteryManager, and later values come from the plugged state
         * in each battery broadcast.
         */
        override fun onActive() {
            // Initial check
            value = batteryManager.isCharging

            // Register for changes
            batteryReceiver = registerBatteryReceiver { intent ->
                val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, Int.MIN_VALUE) != 0
                // EXTRA_PLUGGED is 0 on battery power, so any other value, including the
                // Int.MIN_VALUE of a missing extra, maps to true.
                value = plugged
            }
        }

        override fun onInactive() {
            batteryReceiver?.let { application.unregisterReceiver(it) }
            batteryReceiver = null
        }
    }

    private inner class TemperatureLiveData : LiveData<Int>() {
        private var batteryReceiver: BroadcastReceiver? = null

        override fun onActive() {
            // Register for changes
            batteryReceiver = registerBatteryReceiver { intent ->
                val temperature =
                    intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
                if (temperature != Int.MIN_VALUE) {
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division
                    // truncates, so 372 becomes 37.
                    value = temperature / 10
                }
            }
        }

        override fun onInactive() {
            batteryReceiver?.let { application.unregisterReceiver(it) }
            batteryReceiver = null
        }

    }

    /**
     * Registers on the application context; the caller owns the returned receiver and must
     * unregister it in its onInactive.
     */
    private fun registerBatteryReceiver(callback: (Intent) -> Unit): BroadcastReceiver {
        val receiver = CallbackReceiver(callback)
        ContextCompat.registerReceiver(
            application,
            receiver,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            ContextCompat.RECEIVER_EXPORTED
        )
        return receiver
    }

    private class CallbackReceiver(private val callback: (Intent) -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Intents with any other action are dropped before the callback runs.
            if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
                intent.let(callback)
            }
        }
    }
}
