/*
 * Runs a group of subtests one after another on the calling thread as one DeviceEvent, logging
 * each one's run time. Success and readiness hold only when every listed subtest reports them.
 */
package net.dalvetix

import app.logging.Log2
import kotlin.time.TimeSource

class SequentialSuite<T : TestResult> : DeviceEvent() {
    private var subtests: Iterable<T?>? = null
    private var completed: Int = 0

    override fun getName2(): String? = null

    override fun getProgress(): Int =
        if (subtests == null) 0 else completed * 100 / (completed + 1)

    override fun getSuccess(): Boolean =
        subtests?.all { it?.success ?: false } ?: false

    override fun isReady(): Boolean =
        subtests?.all { it?.isReady ?: false } ?: false

    fun setSubtests(subtests: Iterable<T?>?) {
        this.subtests = subtests
    }

    /**
     * Executes subtests sequentially.
     */
    override fun execute() {
        onStarted()
        completed = 0
        runSubtests()
        onFinished()
    }

    /**
     * Run subtests.
     */
    private fun runSubtests() {
        val s = subtests ?: return

        for (subtest in s) {
            Log2.debug(TAG, "Starting subtest: $subtest")
            // The counter rises before the subtest runs, so progress already counts a subtest
            // while it is still executing.
            completed++

            val startMark = TimeSource.Monotonic.markNow()
            // Null entries are skipped here but have already been counted in completed.
            subtest?.execute()
            val duration = startMark.elapsedNow().inWholeMilliseconds
            Log2.debug(TAG, "Subtest executed in $duration ms")
        }
    }

    override fun cancel() {}

    override fun done() {}


    companion object {

        private const val TAG = "p"
    }
}
