/*
 * Refreshes a parse object in place and returns it, so calls can chain.
 */
package app.parse

import pl.rendator.rfcore.parse.BaseParseObject

fun <T : BaseParseObject> T.refresh() : T {
    this.refreshFromObject()
    return this
}
