/*
 * Loads the logged-in user's speed test composites from Parse, newest first, and maps each one to
 * an SDK SpeedTestResult. If no user is logged in, the task gives an empty list. Each metric uses
 * sentinel values for failed or missing tests. The quality block comes from summarising the
 * composite and scoring that summary under seven profiles.
 */
package app.di4

import bolts.Task
import com.parse.ParseQuery
import com.parse.ParseUser
import javax.inject.Inject
import kotlin.math.roundToInt
import connection.ConnectionKind
import pl.rendator.rfcore.parse.check.Composite
import pl.rendator.sdk.v2.ISpeedtestManager
import pl.rendator.sdk.v2.Location
import pl.rendator.sdk.v2.SpeedTestResult
import scoring.ScoreCalculator
import scoring.TestResultsViewModel
import scoring.TestSummary

class SpeedTestHistoryRepository @Inject constructor(private val qualityTools: ScoreCalculator) {
    fun fetchResults(): Task<List<SpeedTestResult>> {
        val user = ParseUser.getCurrentUser()
        if (user == null) {
            // A missing login is not treated as an error here: the task completes with an empty
            // list.
            return Task.call { emptyResults() }
        }
        return buildQuery(user)
            .findInBackground()
            .onSuccess {
                mapQueryResult(it)
            }
    }

    private fun mapQueryResult(task: Task<List<Composite>>): List<SpeedTestResult> {
        return toSpeedTestResults(task.result)
    }

    private fun buildQuery(user: ParseUser): ParseQuery<Composite> =
        ParseQuery<Composite>("Composite").apply {
            whereEqualTo("user", user)
            // The include calls ask Parse to return the referenced tests and device objects in
            // full, not as bare pointers.
            include("tests")
            include("device")
            orderByDescending("createdAt")
        }

    // -1 when the test failed, -2 when the composite has no such test
    private fun Composite.getDownloadSpeed(): Int {
        val test = download
        if (test != null) {
            return if (test.success) test.speed else -1
        }
        return -2
    }

    private fun Composite.getUploadSpeed(): Int {
        val test = upload
        if (test != null) {
            return if (test.success) test.speed else -1
        }
        return -2
    }

    private fun Composite.getLatencyMs(): Int {
        val test = latency
        if (test != null) {
            // The average is divided by 1_000_000 and rounded. For example, an rttAvg of
            // 23_600_000 gives 23.6, which rounds to 24.
            return if (test.success) (latency.rttAvg / 1_000_000).roundToInt() else -1
        }
        return -2
    }

    private fun isWifi(connectionType: ConnectionKind) = connectionType == ConnectionKind.WIFI

    private fun toSpeedTestResults(results: List<Composite>): List<SpeedTestResult> =
        results.map { composite ->
            composite.refreshFromObject()
            // objectId, startTime and serverName must be present, because a null in any of them
            // throws and fails the whole task. The operator falls back from the readable name to
            // the raw value. The scores are passed by position in the order G, D, E, B, F, C, A.
            SpeedTestResult(
                composite.objectId!!,
                composite.startTime!!,
                composite.success,
                composite.getLatencyMs(),
                composite.getDownloadSpeed(),
                composite.getUploadSpeed(),
                composite.startConnectionType?.let { startConnectionType ->
                    if (isWifi(startConnectionType)) {
                        "Wifi"
                    } else {
                        // This line runs only for a non-Wi-Fi start connection type. A null type
                        // leaves the label null.
                        composite.startNetworkType.label
                    }
                },
                composite.startIp,
                composite.startNetworkOperatorName ?: composite.startNetworkOperator,
                composite.serverName!!,
                Location(composite.startPosLatitude, composite.startPosLongitude),
                TestResultsViewModel.buildSummary(composite).let { summary: TestSummary ->
                    ISpeedtestManager.TestQuality(
                        qualityTools.scoreProfileG(summary),
                        qualityTools.scoreProfileD(summary),
                        qualityTools.scoreProfileE(summary),
                        qualityTools.scoreProfileB(summary),
                        qualityTools.scoreProfileF(summary),
                        qualityTools.scoreProfileC(summary),
                        qualityTools.scoreProfileA(summary),
                    )
                },
            )
        }

    companion object {
        private fun emptyResults(): List<SpeedTestResult> = emptyList()
    }
}
