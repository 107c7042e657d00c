/*
 * Converts a list of SDK speed-test results into React Native values: mapToReactResults walks the
 * list and pushes the map that mapToReactResult builds for each result, and that map nests, under
 * the summary key, the grades that mapQuality turns into strings.
 */
package pl.rendator.rfbenchmarkstd;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.List;

import pl.rendator.sdk.v2.ISpeedtestManager;
import pl.rendator.sdk.v2.SpeedTestResult;

/**
 * Turns the speed-test history into the array JavaScript receives with HISTORY_UPDATED, one map
 * per test. Speeds and ping keep the SDK's negative markers for a failed or missing part; the
 * date is in epoch milliseconds.
 */
public class TestHistoryMapper {
    /**
     * Keeps the list order; an empty list gives an empty array, and a null list throws when the
     * loop starts.
     */
    public static WritableNativeArray mapToReactResults(List<SpeedTestResult> results) {
        var array = new WritableNativeArray();
        for (SpeedTestResult result : results) {
            array.pushMap(mapToReactResult(result));
        }
        return array;
    }

    private static WritableMap mapToReactResult(SpeedTestResult result) {
        var map = Arguments.createMap();
        map.putString("id", result.getId());
        // The date's epoch milliseconds are put as a double, the React map's number type; a double
        // holds whole numbers exactly up to 2^53, so current millisecond dates pass unchanged.
        map.putDouble("date", result.getDate().getTime());
        map.putBoolean("isSuccess", result.isSuccess());
        map.putDouble("ping", result.getPing());
        map.putDouble("downloadSpeed", result.getDownloadSpeed());
        map.putDouble("uploadSpeed", result.getUploadSpeed());
        map.putString("connectionType", result.getConnectionType());
        map.putString("ip", result.getIp());
        map.putString("operator", result.getOperator());
        map.putString("testServer", result.getTestServer());
        // getLocation and getSummary are dereferenced here, so a result without a location or
        // summary throws instead of giving partial data.
        map.putDouble("latitude", result.getLocation().getLatitude());
        map.putDouble("longitude", result.getLocation().getLongitude());
        map.putMap("summary", mapQuality(result.getSummary()));
        return map;
    }

    /**
     * The same keys and grades as the latest test's summary.
     */
    private static WritableMap mapQuality(ISpeedtestManager.TestQuality quality) {
        var summary = Arguments.createMap();
        summary.putString("www", PerformanceTestSummaryMapper.fromQualityAsString(quality.www));
        summary.putString("videoSd", PerformanceTestSummaryMapper.fromQualityAsString(quality.videoSd));
        summary.putString("videoHd", PerformanceTestSummaryMapper.fromQualityAsString(quality.videoHd));
        // Here and for otherGame the key is not the field name: hdVideoCall is sent as videoHdCall
        // and game as otherGame.
        summary.putString("videoHdCall", PerformanceTestSummaryMapper.fromQualityAsString(quality.hdVideoCall));
        summary.putString("voip", PerformanceTestSummaryMapper.fromQualityAsString(quality.voip));
        summary.putString("realtimeGame", PerformanceTestSummaryMapper.fromQualityAsString(quality.realtimeGame));
        summary.putString("otherGame", PerformanceTestSummaryMapper.fromQualityAsString(quality.game));
        return summary;
    }
}
