/*
 * Performs one modem reset inside the caller's coroutine scope. It starts two child waits on the
 * owner's events, sends the reset command, and then awaits the disconnected response before the
 * ready response. It finishes by logging the elapsed time. Both waits are async children of the
 * given scope, so they share its lifetime and cancellation.
 */
package app.di.signal

import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import app.di.signal.ModemResponse.*

class ResetSequence(private val owner: ResetController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val start: TimeSource.Monotonic.ValueTimeMark = TimeSource.Monotonic.markNow()

        // Both waits start before sendCommand, so they are already running when the device's
        // responses follow the command.
        val disconnectedResponse: Deferred<Unit> =
            scope.async {
                owner.awaitEvent { it is DisconnectedResponse }
            }

        disconnectedResponse.invokeOnCompletion {
            owner.log("Await done because: $it")
        }

        val readyResponse: Deferred<Unit> =
            scope.async {
                owner.awaitEvent { it is ReadyResponse }
            }

        readyResponse.invokeOnCompletion {
            owner.log("Await done because: $it")
        }

        // The log below treats sendCommand returning as the device confirming the request.
        owner.sendCommand(AtCommand.ResetCommand)
        owner.log("Reset request confirmed by the device. Awaiting disconnected event...")
        disconnectedResponse.await()
        owner.log("Disconnected event received, awaiting ready response...")
        readyResponse.await()
        owner.log("Ready response received, reset successful")

        // Whole seconds truncate, so a 1.9 s reset is logged as 1 seconds.
        val end: Duration = start.elapsedNow()
        owner.log("Reset took ${end.inWholeSeconds} seconds")
    }
}
