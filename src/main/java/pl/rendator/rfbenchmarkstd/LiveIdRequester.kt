package pl.rendator.rfbenchmarkstd

import com.facebook.react.bridge.Promise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import pl.rendator.sdk.SdkFactory

private const val LIVE_ID_POLL_MS = 500L
private const val LIVE_ID_TIMEOUT_MS = 60_000L

/**
 * The live id arrives with the SDK's first live update, which runs in the background, so it is
 * polled until known. Rejects when none arrives within LIVE_ID_TIMEOUT_MS.
 */
fun getLiveId(scope: CoroutineScope, sdkFactory: SdkFactory, promise: Promise) {
    scope.launch {
        val liveId = withTimeoutOrNull(LIVE_ID_TIMEOUT_MS) {
            var id = sdkFactory.liveId
            while (id == null) {
                delay(LIVE_ID_POLL_MS)
                id = sdkFactory.liveId
            }
            id
        }
        if (liveId == null) {
            promise.reject("LIVE_ID_UNAVAILABLE", "No live id from the backend yet")
        } else {
            promise.resolve(liveId)
        }
    }
}
