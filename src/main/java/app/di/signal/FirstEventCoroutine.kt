/*
 * Suspends until the owner's response event flow emits, then returns only that first modem
 * response.
 */
package app.di.signal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class FirstEventCoroutine(private val owner: ResetController) : suspend (CoroutineScope) -> ModemResponse {
    override suspend fun invoke(scope: CoroutineScope): ModemResponse = owner.responseEvents.first()
}
