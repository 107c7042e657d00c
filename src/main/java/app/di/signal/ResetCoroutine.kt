/*
 * Runs the owner's reset, then logs completion; a thrown exception skips the log.
 */
package app.di.signal

import kotlinx.coroutines.CoroutineScope

class ResetCoroutine(private val owner: ResetController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.reset()
        owner.log("Reset done")
    }
}
