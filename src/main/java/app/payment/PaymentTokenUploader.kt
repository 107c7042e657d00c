/*
 * Uploads a subscription payment token through the storePaymentToken cloud function, keeping only
 * success or failure of the call.
 */
package app.payment

import app.parse.UserSessionManager
import bolts.Task
import javax.inject.Inject
import javax.inject.Singleton
import pl.rendator.sdk.v2.PaymentManager

/**
 * Sends subscription payment tokens to the server.
 */
@Singleton
class PaymentTokenUploader @Inject constructor(
    private val parseManager: UserSessionManager,
) : PaymentManager {

    /**
     * A faulted task becomes an error task with the same error; otherwise the cloud function's
     * result is dropped for null.
     */
    private fun Task<*>.propagateOnFail(): Task<Void> =
        if (isFaulted)  Task.forError(error)
        else Task.forResult(null)

    override fun uploadSubscriptionPaymentToken(token: String): Task<Void> =
        parseManager.callCloudWithParams<Any>(
            "storePaymentToken",
            mapOf("paymentToken" to token)
        ).continueWithTask { it.propagateOnFail() }
}
