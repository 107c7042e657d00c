/*
 * Schedules a repeating upload of the latest battery snapshot at a configured interval.
 */
package app.dalmevik

import app.config.TestConfigurator
import app.di.ParseConfigManager
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pl.rendator.rfcore.scheduler.Scheduler
import pl.rendator.rfcore.signal.SignalStore

@Singleton
class DalmeVikManager @Inject constructor(
    private val signalStore: SignalStore,
    private val contextManager:  ParseConfigManager,
    private val templateManager: TestConfigurator,
    @Named("SLEEPLESS") private val scheduler: Scheduler,
) {
    fun scheduleBatteryUpload() {
        val intervalSeconds = contextManager.getBatteryInfoInterval()
        // A zero or negative interval disables uploads entirely.
        if (intervalSeconds <= 0)  return

        val task = object : Runnable {
            override fun run() {
                // With no snapshot yet, nothing is saved, but the task still reschedules itself.
                signalStore.BATTERY_INFO.value.value?.let {
                    templateManager.createBatteryInfo(it).saveEventually()
                }
                // Re-posting this same Runnable makes it repeat; 300 seconds becomes a 300000 ms
                // delay.
                scheduler.postDelayed(intervalSeconds.toDuration(DurationUnit.SECONDS).inWholeMilliseconds, this)
            }
        }
        scheduler.post(task)
    }
}
