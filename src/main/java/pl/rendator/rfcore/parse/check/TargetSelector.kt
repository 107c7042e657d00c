/*
 * Picks the target with the lowest round-trip time in two passes. A quick parallel pass sends one
 * test to every target and keeps those that succeeded with a non-negative average, fastest first.
 * A sequential pass then reruns only those with more sends and returns the lowest average, or null
 * when none qualifies. TestIterable hands each target's test to a suite, configuring and recording
 * it so outcomes can be read after execute.
 */
package pl.rendator.rfcore.parse.check

import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue
import app.logging.Log2
import pl.rendator.rfcore.parse.Target
import net.dalvetix.LatencyStats
import net.dalvetix.ParallelSuite
import net.dalvetix.RttResult
import net.dalvetix.SequentialSuite
import app.di2.TieredTargets

@Singleton
class TargetSelector @Inject constructor() {

    /**
     * Each pass is timed for the debug log. The quick-pass survivors become the preferred tier of
     * a fresh TieredTargets with an empty other tier, so the second pass meets them in ascending
     * quick-ping order.
     */
    fun selectTarget(tieredTargets: TieredTargets): Target? {
        val (viableTargets, pingCheckDuration) = measureTimedValue {
            TieredTargets(pingViableTargets(tieredTargets), emptyList())
        }
        Log2.debug(TAG, "Viable targets found in ${pingCheckDuration.inWholeMilliseconds} ms")

        val (bestTarget, bestTargetDuration) = measureTimedValue {
            runMultiTest(viableTargets)
        }
        Log2.debug(TAG, "Best target found in ${bestTargetDuration.inWholeMilliseconds} ms")
        return bestTarget
    }

    private fun runMultiTest(viableTargets: TieredTargets): Target? {
        // Each surviving test is set to send five and given an RTT minimum of 2 s in microseconds,
        // 2,000,000.
        val subtests = TestIterable(viableTargets) { test ->
            test.sent = 5
            test.setRttMin(2.seconds.inWholeMicroseconds)
        }
        with(SequentialSuite<RttResult>()) {
            setSubtests(subtests)
            if (isReady()) {
                execute()
            } else {
                Log2.verbose(TAG, "Multitest not ready")
            }
        }

        // An empty viable list yields no tests and no records, so selectBest returns null.
        return subtests.selectBest()
    }

    private fun pingViableTargets(tieredTargets: TieredTargets): List<Target> {
        Log2.debug(TAG, "Total targets: ${tieredTargets.preferred.size + tieredTargets.other.size}")
        // One send per target, with the one-second timeout passed to setLimit as 1,000 ms and to
        // received as 1,000,000.
        val subtests = TestIterable(tieredTargets) {
            it.sent = 1
            it.received = timeout.inWholeMicroseconds.toInt()
            it.setLimit(timeout.inWholeMilliseconds.toInt())
        }
        val pingingSuite = ParallelSuite<RttResult>()
        pingingSuite.setSubtests(subtests)
        if (pingingSuite.isReady()) {
            pingingSuite.execute()
        } else {
            Log2.verbose(TAG, "Multitest not ready")
        }
        val allTargetResults = subtests.results

        Log2.debug(TAG, "Quick ping results: ${formatResults(allTargetResults)}")

        // Finding no success is only logged with an exception for its trace; the method then
        // returns an empty list rather than throwing.
        if (allTargetResults.none { (_, pingResult) -> pingResult.success }) {
            Log2.verbose(
                TAG, "No viable targets!", NoViableTargetsException(
                    "No viable targets found from TargetsMulti! Considered targets: ${
                        formatResults(
                            allTargetResults
                        )
                    }"
                )
            )
        }
        // sortedWith is stable, so targets with equal averages keep their preferred-then-other
        // order.
        val viableTargetsWithRtt = allTargetResults
            .filter { (_, pingResult) ->
                pingResult.success && pingResult.rttAvg >= 0
            }
            .sortedWith(RttComparator())

        Log2.debug(TAG, "Viable targets left: ${formatResults(viableTargetsWithRtt)}")

        return viableTargetsWithRtt.map { it.first }
    }

    private fun formatResults(results: List<Pair<Target, RttResult>>): String {
        // Example: an rttAvg of 23,400,000 divides to 23.4 and rounds to 23, giving "name
        // (address) 23 ms"; " | " and name2 are appended only when name2 is non-empty.
        return results.joinToString { (target, pingResult) ->
            """${target.name} (${target.address}) ${Math.round(pingResult.rttAvg / 1000000)} ms${
                when {
                    pingResult.name2.isEmpty() -> ""
                    else -> " | ${pingResult.name2}"
                }
            }"""
        }
    }

    /**
     * A null receiver counts as no results. minByOrNull keeps the first of equal minima, so a tie
     * goes to the earlier-tested target.
     */
    private fun TestIterable?.selectBest(): Target? {
        val validResults = (this?.results ?: emptyList()).filter { (_, pingResult) ->
            pingResult.success && pingResult.rttAvg >= 0
        }
        Log2.debug(TAG, "Correct ping results: ${formatResults(validResults)}")
        return validResults.minByOrNull { (_, pingResult) ->
            pingResult.rttAvg
        }?.also<Pair<Target, RttResult>> { (bestTarget, pingResult) ->
            Log2.debug(
                TAG,
                "Best target: ${bestTarget.name} (${Math.round(pingResult.rttAvg / 1000000)} ms)"
            )
        }?.first
    }

    /**
     * Every iterator shares one results list. Each next() configures the target's test through
     * visitor, records the target and test pair, and hands that same test object to the suite, so
     * results read after execute refer to it.
     */
    private class TestIterable(tieredTargets: TieredTargets, private val visitor: (LatencyStats) -> Unit) :
        Iterable<RttResult> {
        /**
         * preferred and other are concatenated into one list, so this holds a single tier.
         */
        private val tiers = listOf(tieredTargets.preferred + tieredTargets.other)
        val results: MutableList<Pair<Target, RttResult>> = mutableListOf()

        override fun iterator() = object : Iterator<RttResult> {
            private val tierIterator = tiers.iterator()
            private var currentIterator: Iterator<Target>? = null

            private fun advanceTier(): Boolean {
                while (tierIterator.hasNext()) {
                    // Clearing here leaves results holding only the tier being tested.
                    results.clear()
                    currentIterator = tierIterator.next().iterator()
                    if (currentIterator!!.hasNext()) {
                        return true
                    }
                }
                return false
            }

            private fun hasSuccess(): Boolean = results.any { it.second.success }

            override fun next(): RttResult {
                if (currentIterator == null || !currentIterator!!.hasNext()) {
                    if (!advanceTier()) {
                        throw NoSuchElementException()
                    }
                }
                val next = currentIterator!!.next()
                val distanceTest = next.distanceTest
                // A test that is not a LatencyStats throws ClassCastException here.
                visitor(distanceTest as LatencyStats)
                results.add(Pair(next, distanceTest))
                return distanceTest
            }

            // A further tier is only tested when no target of the current one succeeded
            override fun hasNext(): Boolean {
                return (currentIterator?.hasNext() == true ||
                        (!hasSuccess() && advanceTier()))
            }
        }
    }

    private class RttComparator : Comparator<Pair<Target, RttResult>> {
        override fun compare(o1: Pair<Target, RttResult>, o2: Pair<Target, RttResult>): Int {
            return compareValues(o1.second.rttAvg, o2.second.rttAvg)
        }
    }

    companion object {
        private val TAG = TargetSelector::class.simpleName

        private val timeout = 1.seconds
    }
}
