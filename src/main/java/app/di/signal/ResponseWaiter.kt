/*
 * Sends one AT command over the scanner's serial port and turns the first event that comes back
 * into a ScanOutcome. A null result means the caller should retry.
 */
package app.di.signal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ResponseWaiter(
    private val command: AtCommand,
    private val scanner: UsbLiteScanner
) {

    suspend operator fun invoke(scope: CoroutineScope): ScanOutcome? {
        val fullCommand = command.commandString + "\r\n"

        // Create receiver immediately
        val firstEventDeferred = scope.async {
            FirstEventCoroutine(scanner)(this)
        }

        // This handler runs once the deferred finishes, including on failure or cancellation, and
        // receives the throwable or null.
        firstEventDeferred.invokeOnCompletion {
            CommandResponseHandler(scanner)(it)
        }

        // If serialPort is null, nothing is written and the result depends only on what
        // FirstEventCoroutine yields. The timeout is truncated to whole milliseconds.
        scanner.serialPort?.write(fullCommand.toByteArray(), UsbLiteScanner.writeTimeout().inWholeMilliseconds.toInt())

        val response = firstEventDeferred.await()

        // ReadyResponse is checked before the type match, so a command that expects ReadyResponse
        // still gets null.
        return when {
            response is ModemResponse.ReadyResponse -> {
                scanner.log("Got RDY instead of expected response. Retrying")
                null
            }
            response::class == command.responseType -> {
                scanner.log("Got expected response: $response")
                ScanOutcome.MatchedResult(response)
            }
            response is ModemResponse.ErrorResponse -> {
                scanner.log("Got error response: $response")
                ScanOutcome.ErrorResult
            }
            response is ModemResponse.DisconnectedResponse -> {
                scanner.log("Got disconnected event: $response")
                ScanOutcome.DisconnectedResult
            }
            else -> {
                scanner.log("Got unexpected response $response, retrying...")
                null
            }
        }
    }

}
