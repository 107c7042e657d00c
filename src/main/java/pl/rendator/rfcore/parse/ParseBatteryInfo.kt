/*
 * Parse object holding one battery reading, built by from() out of a BatteryInfo and read back
 * through typed getters.
 */
package pl.rendator.rfcore.parse

import app.battery.signal.BatteryInfo
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser
import java.util.Date

@ParseClassName(ParseBatteryInfo.PARSE_CLASS_NAME)
class ParseBatteryInfo : ParseObject() {

    /**
     * Reads go through ParseObject.getInt, so a missing key yields 0.
     */
    val batteryPercentage get() = getInt("batteryPercentage")

    val temperatureCelsius get() = getInt("temperatureCelsius")

    val isCharging get() = getBoolean("isCharging")

    companion object {
        const val PARSE_CLASS_NAME = "BatteryInfo"

        @JvmStatic
        fun from(
            batteryInfo: BatteryInfo,
            installationId: String?,
            device: Device?,
            user: ParseUser?
        ): ParseBatteryInfo = ParseBatteryInfo().apply {
            put("batteryPercentage", batteryInfo.batteryPercentage)
            put("isCharging", batteryInfo.isCharging)
            put("temperatureCelsius", batteryInfo.temperatureCelsius)
            // infoTimestamp keeps the reading's own time, while timestamp records when this object
            // was built.
            put("infoTimestamp", batteryInfo.timestamp)
            put("timestamp", Date())
            // Device, installation id and user are optional; a null leaves that key unset.
            device?.let { put("device", it) }
            installationId?.let { put("installationId", it) }
            user?.let { put("user", it) }
        }
    }
}
