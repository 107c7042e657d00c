package app.di.signal

// How a sent command ended
sealed interface ScanOutcome {
    data class MatchedResult(val response: ModemResponse) : ScanOutcome

    data object ErrorResult : ScanOutcome

    data object DisconnectedResult : ScanOutcome
}
