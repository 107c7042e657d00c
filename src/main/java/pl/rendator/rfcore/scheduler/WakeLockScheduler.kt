/*
 * Runs Runnables after a delay on coroutines in a supervisor scope on Dispatchers.Default, while
 * holding a partial wake lock taken at construction. Every posting method ends in postAtTime,
 * which works out the delay from wall-clock time and launches one job. Jobs are tracked per
 * Runnable in a concurrent map, so remove can cancel every pending job for that Runnable. The
 * exception handler logs a failing task, and SupervisorJob keeps that failure from cancelling the
 * other tasks.
 */
package pl.rendator.rfcore.scheduler

import android.content.Context
import android.os.PowerManager
import androidx.core.content.ContextCompat
import app.logging.Log2
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Singleton
class WakeLockScheduler @Inject constructor(appContext: Context) : Scheduler {

    companion object {
        private const val logTag = "c"
        private const val wakeLockTag = "c"
    }

    /**
     * The !! makes construction throw if PowerManager is unavailable.
     */
    private val powerManager = ContextCompat.getSystemService(appContext, PowerManager::class.java)!!

    private val wakeLock: PowerManager.WakeLock by lazy {
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag)
    }

    private val scope =
        CoroutineScope(
            SupervisorJob() +
                Dispatchers.Default +
                CoroutineExceptionHandler { _, e -> Log2.v(logTag, "Task failed", e) }
        )

    init {
        // The wake lock is acquired once and held for the scheduler's lifetime
        try {
            wakeLock.acquire()
        } catch (e: Exception) {
            Log2.v(logTag, "Error acquiring wakelock", e)
        }
    }

    /**
     * Maps each Runnable to its live jobs, so posting the same Runnable twice keeps a list of two
     * jobs.
     */
    private val jobsByTask = ConcurrentHashMap<Runnable, List<Job>>()

    override fun post(task: Runnable) {
        Log2.d(logTag, "Running now")
        scheduleAt(Date().time, task)
    }

    fun scheduleAt(time: Long, runnable: Runnable) {
        postAtTime(time, 0, runnable)
    }

    override fun remove(task: Runnable) {
        val jobs = jobsByTask.remove(task) ?: return

        // A job already inside run() keeps running, since cancellation only breaks the suspending
        // delay.
        jobs.forEach { it.cancel(CancellationException("clean() called on Scheduler")) }
    }

    override fun postDelayed(delay: Long, task: Runnable) {
        Log2.d(logTag, "Scheduling in: $delay")
        scheduleAt(Date().time + delay, task)
    }

    override fun postAtTime(time: Long, minIdleTime: Long, runnable: Runnable) {
        val task = CoroutineScheduledTask(time = time, task = runnable)
        // The delay is never below minIdleTime. For example, a time 5000 ms in the past with
        // minIdleTime 0 gives 0, and a time 2000 ms ahead with minIdleTime 3000 gives 3000.
        val delay = max(time - Date().time, minIdleTime)
        launchTask(delay, task)
    }

    private fun launchTask(delay: Long, task: CoroutineScheduledTask) {
        val job =
            scope.launch {
                try {
                    Log2.d(logTag, "Scheduling in ${delay}ms: $task")
                    delay(delay)
                } catch (e: CancellationException) {
                    Log2.d(logTag, "Removing: $task, reason: ${e.message}")
                    return@launch
                }

                try {
                    Log2.d(logTag, "Running: $task")
                    task.task.run()
                    Log2.d(logTag, "Finished: $task")
                } catch (e: CancellationException) {
                    Log2.d(logTag, "Removing: $task, reason: ${e.message}")
                }
            }

        // The job is registered after launch, and merge appends it to any existing list for the
        // same Runnable.
        jobsByTask.merge(task.task, listOf(job)) { jobs, added -> jobs + added }
        job.invokeOnCompletion {
            // When the job finishes or is cancelled, it is dropped from the list, and returning
            // null deletes the map entry once the list is empty.
            jobsByTask.computeIfPresent(task.task) { _, jobs -> (jobs - job).ifEmpty { null } }
        }
    }
}
