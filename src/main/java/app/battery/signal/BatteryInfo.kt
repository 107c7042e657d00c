/*
 * Immutable snapshot of battery level, charging state, temperature and capture time.
 */
package app.battery.signal

import java.util.Date

data class BatteryInfo(
    val batteryPercentage: Int,
    val isCharging: Boolean,
    val temperatureCelsius: Int,
    val timestamp: Date
)
