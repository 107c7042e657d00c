/*
 * Builds a React map that rates each service type for the latest test. It reads the last status
 * from the TestWatcher, asks the speed-test manager for quality scores for that result, and maps
 * each integer score to the string form of a rating band. The map has one key per service type.
 */
package pl.rendator.rfbenchmarkstd;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import pl.rendator.rfmodulern.TestWatcher;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class PerformanceTestSummaryMapper {
    public static WritableMap getLatestSummaryFromSdk(@NonNull TestWatcher testWatcher,
                                                      @NonNull ISpeedtestManager speedtestManager) {
        // Returns an empty map when no test has finished or the last status carries no result.
        var latestTestStatus = testWatcher.getLastTestStatus();
        if (latestTestStatus == null || latestTestStatus.testResult == null) {
            return Arguments.createMap();
        }
        var summary = Arguments.createMap();
        var quality = speedtestManager.getQuality(latestTestStatus.testResult);
        Log.d(BridgeModule.TAG, "Test " + latestTestStatus.testResult + " has quality " + quality);
        summary.putString("www", fromQualityAsString(quality.www));
        summary.putString("videoSd", fromQualityAsString(quality.videoSd));
        summary.putString("videoHd", fromQualityAsString(quality.videoHd));
        summary.putString("videoHdCall", fromQualityAsString(quality.hdVideoCall));
        summary.putString("voip", fromQualityAsString(quality.voip));
        summary.putString("realtimeGame", fromQualityAsString(quality.realtimeGame));
        summary.putString("otherGame", fromQualityAsString(quality.game));
        return summary;
    }

    /**
     * Band limits are strict: 91 gives VERY_GOOD, 90 gives GOOD, 81 to 90 give GOOD, 61 gives
     * VERY_SUFFICIENT, and 60 or lower, including negative scores, gives BAD.
     */
    static String fromQualityAsString(int quality) {
        return fromQuality(quality).toString();
    }

    private static PerformanceTestSummaryResult fromQuality(int quality) {
        if (quality > 90) {
            return PerformanceTestSummaryResult.VERY_GOOD;
        } else if (quality > 80) {
            return PerformanceTestSummaryResult.GOOD;
        } else if (quality > 70) {
            return PerformanceTestSummaryResult.MODERATE;
        } else if (quality > 60) {
            return PerformanceTestSummaryResult.VERY_SUFFICIENT;
        }
        return PerformanceTestSummaryResult.BAD;
    }
}
