package app.di2

import android.os.Looper
import app.location.LocationTracker
import app.location.TimestampedLocation
import app.logging.Log2
import testmanager.TestManager
import bolts.Task
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.minutes
import kotlin.time.TimeSource
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pl.rendator.rfcore.parse.Target
import pl.rendator.rfcore.parse.check.TargetSelector as TargetLocator
import pl.rendator.rfcore.signal.SignalMonitor

/**
 * Picks the target server and caches the choice for a short time.
 */
@Singleton
class TargetSelector @Inject constructor(
    private val locationLibrary: LocationTracker,
    private val testManager: TestManager,
    private val signalManager: SignalMonitor,
    private val ooklaInteractor: SpeedtestServerFetcher,
    private val locator: TargetLocator
) {

    /**
     * Serializes getTarget callers so that only one caller at a time reads or writes the cached
     * fields below.
     */
    private val mutex = Mutex()

    // Last selected target
    private var currentTarget: Target = Target.DEFAULT_TARGET

    // Whether candidates were ever fetched
    private var hasCachedTargets: Boolean = false

    // Candidates for target
    private var candidates: TieredTargets = Target.DEFAULT_CANDIDATES

    // Location at which the candidates were last fetched
    private var lastLocation: TimestampedLocation? = null

    // Timestamp when currentTarget was last updated successfully (millis)
    private var lastFetchTimeMillis = 0L

    private companion object {
        private const val TAG = "c"
        private val cacheDuration = 5.minutes
    }

    /**
     * The cache stays fresh for five minutes after the last successful pick. A lastFetchTimeMillis
     * of 0 makes it stale at once.
     */
    private fun isCacheFresh(): Boolean {
        val now = System.currentTimeMillis()
        return now - lastFetchTimeMillis < cacheDuration.inWholeMilliseconds
    }

    // Reuses the cached candidates when they are still valid, otherwise fetches new ones
    private fun resolveCandidates(isTargetListValid: Boolean, location: TimestampedLocation?): TieredTargets? {
        // fetch signal info
        val signalInfo = signalManager.collector.cell

        // A valid list is returned as is. lac, cid and operator are only read when a new fetch is
        // needed.
        if (isTargetListValid) return candidates

        val lac = signalInfo?.lac?.value
        val cid = signalInfo?.cid?.value
        val operator = signalManager.collector.network?.networkOperator?.raw
        return TargetFetcher.fetchTargets(location, lac, cid, operator).also {
            // A null fetch result leaves candidates, hasCachedTargets and lastLocation unchanged,
            // and the null is still returned.
            candidates = it ?: return@also
            hasCachedTargets = true
            lastLocation = location
        }
    }

    // Whether the cached candidates can still be used for the given location:
    // true when no location is known or it lies within 5000 of the location of the last fetch
    private fun canReuseCandidates(location: TimestampedLocation?): Boolean {
        // Without cached targets there is nothing to reuse
        if (!hasCachedTargets) return false
        // No new location: keep the cached targets
        if (location == null) return true
        // No location recorded for the cached targets
        val old = lastLocation ?: return false
        val distance = location.distanceTo(old)
        Log2.debug(TAG, "Distance to last location: $distance")
        return distance < 5000f
    }

    private fun findBestTarget(isTargetListValid: Boolean, location: TimestampedLocation?): Target {
        Log2.debug(TAG, "Finding best target")
        val startTime = TimeSource.Monotonic.markNow()
        // A failed fetch falls back to the default candidates for this pick without replacing the
        // cached ones.
        val tieredTargets = resolveCandidates(isTargetListValid, location) ?: Target.DEFAULT_CANDIDATES
        val best = locator.selectTarget(tieredTargets)
        if (best != null) {
            currentTarget = best
            lastFetchTimeMillis = System.currentTimeMillis()
            Log2.debug(TAG, "Best target found: ${best.name}")
        } else {
            currentTarget = Target.DEFAULT_TARGET
            // Resetting to 0 makes the next call skip the cache and search again.
            lastFetchTimeMillis = 0
            Log2.debug(TAG, "Best target unknown; using default")
        }
        Log2.debug(TAG, "Time to find best target start to finish: ${startTime.elapsedNow()}")
        return currentTarget
    }

    // Blocks the calling thread, which must not be the main thread
    fun getTarget(): Task<Target> = runBlocking {
        // runBlocking waits on the mutex here, so this throws IllegalStateException on the main
        // thread rather than blocking it.
        check(Looper.myLooper() != Looper.getMainLooper())

        // This only logs contention. The lock below is taken either way.
        if (mutex.isLocked) {
            Log2.debug(TAG, "Mutex is locked")
        }

        mutex.withLock {
            Log2.debug(TAG, "Entered mutex")

            val location = locationLibrary.getLastLocation2()

            val targetListValid = canReuseCandidates(location)
            // The cache is used only when both hold: canReuseCandidates is true and under five
            // minutes have passed since the last success.
            if (targetListValid && isCacheFresh()) {
                Log2.debug(TAG, "Returning target from cache instantly")
                return@withLock Task.forResult(currentTarget)
            }

            ooklaInteractor.refreshServerList()

            // Without a location the default target is returned, and currentTarget and the cache
            // timestamp stay untouched.
            val target =
                if (location == null) Target.DEFAULT_TARGET else findBestTarget(targetListValid, location)
            Task.forResult(target)
        }
    }
}
