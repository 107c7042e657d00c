package app.di.signal

/**
 * A reply that echoes the command it answers. Only these count as the answer to a sent command;
 * unsolicited output such as RDY after a restart carries no command.
 */
data class ModemCommandResponse(
    val atCommand: AtCommand,
    val response: ModemResponse
) : ModemResponse
