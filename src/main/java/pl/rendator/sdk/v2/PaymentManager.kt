/*
 * Uploads a subscription payment token and returns a Bolts Task without a result value.
 */
package pl.rendator.sdk.v2

import bolts.Task

interface PaymentManager {
    fun uploadSubscriptionPaymentToken(token: String): Task<Void>
}
