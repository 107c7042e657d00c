/*
 * Completion callback logging, via the owner, whether a command-response deferred ended normally
 * or with an exception.
 */
package app.di.signal

class CommandResponseHandler(private val owner: ResetController) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        if (cause == null) owner.log("Command response deferred finished normally") else owner.log(
            "Command response deferred finished exceptionally: $cause"
        )
    }
}
