/*
 * Saves a scheduler's started flag and its TestSchedule, as Gson JSON, in SharedPreferences, and
 * reads them back. save always writes the flag. restore returns a schedule only when that flag is
 * true and the stored JSON parses, and returns null otherwise.
 */
package pl.rendator.rfcore.scheduler

import android.content.SharedPreferences
import androidx.core.content.edit
import app.logging.Log2
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import javax.inject.Inject

class ScheduleStore @Inject constructor(
    private val preferences: SharedPreferences
) {

    private val gson = Gson()

    fun save(started: Boolean, testSchedule: TestSchedule?) {
        preferences.edit {
            putBoolean(Companion.PREF_SCHEDULER_STARTED, started)

            // When stopped, or when given null, the earlier schedule string stays in place, but
            // restore ignores it because the flag is false.
            if (started && testSchedule != null) {
                runCatching {
                    val data = gson.toJson(testSchedule, TestSchedule::class.java)
                    Log2.d(TestScheduler.TAG, "Saving $data")
                    putString(Companion.PREF_SCHEDULE, data)
                }.onFailure {
                    Log2.v(TestScheduler.TAG, "Error saving state", it)
                }
            }
        }
    }

    fun restore(): TestSchedule? {
        if (!preferences.getBoolean(Companion.PREF_SCHEDULER_STARTED, false)) return null

        val data = preferences.getString(Companion.PREF_SCHEDULE, null) ?: return null
        return runCatching {
            Log2.d(TestScheduler.TAG, "Restoring $data")
            gson.fromJson(data, TestSchedule::class.java)
        }.getOrElse {
            // Bad JSON is logged at debug level and any other failure at verbose level, and both
            // give null.
            when (it) {
                is JsonSyntaxException -> Log2.d(TestScheduler.TAG, "Loading state failed", it)
                else -> Log2.v(TestScheduler.TAG, "Loading state failed with unknown error", it)
            }
            null
        }
    }

    companion object {

        private const val PREF_SCHEDULER_STARTED = "TestScheduler.started"
        private const val PREF_SCHEDULE = "TestScheduler.schedule"
    }
}
