/*
 * Runs a group of subtests concurrently as one DeviceEvent. execute calls onStarted, resets the
 * counter, then blocks while each non-null subtest runs as its own async job on the Default
 * dispatcher, and calls onFinished after all jobs end. Each job bumps the shared counter under a
 * lock on the suite.
 */
package net.dalvetix

import app.logging.Log2
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking

class ParallelSuite<T : TestResult> : DeviceEvent() {
    private var subtests: Iterable<T?>? = null
    @Volatile
    private var completed: Int = 0

    override fun getName2(): String? = null

    override fun getProgress(): Int =
        if (subtests == null) 0 else completed * 100 / (completed + 1)

    override fun getSuccess(): Boolean =
        subtests?.all { it?.success ?: false } ?: false

    override fun isReady(): Boolean =
        subtests?.all { it?.isReady ?: false } ?: false

    /**
     * Executes subtests in parallel.
     */
    override fun execute() {
        onStarted()
        completed = 0
        runParallel()
        onFinished()
    }

    /**
     * Run subtests in parallel.
     */
    private fun runParallel() {
        // runBlocking keeps execute from returning, and so keeps onFinished from running, until
        // awaitAll has seen every job finish.
        runBlocking {
            val s = subtests ?: return@runBlocking

            s.filterNotNull()
                .map { subtest ->
                    async(Dispatchers.Default) {
                        val startMark = TimeSource.Monotonic.markNow()
                        subtest.execute()
                        val duration = startMark.elapsedNow().inWholeMilliseconds
                        Log2.debug(TAG, "Subtest executed in $duration ms")
                        synchronized(this@ParallelSuite) { completed++ }
                    }
                }.awaitAll()
        }
    }

    fun getSubtests(): Iterable<T?>? = subtests

    fun setSubtests(subtests: Iterable<T?>?) {
        this.subtests = subtests
    }

    override fun cancel() {}

    override fun done() {}


    companion object {

        private const val TAG = "q"
    }
}
