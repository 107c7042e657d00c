/*
 * Wraps the Play Billing client so React Native promises receive the subscription's formatted
 * price and the outcome of a purchase. A price request stores its promise and connects the client.
 * Successful setup queries product details on a coroutine and caches the first product.
 * launchBillingFlow needs that cached product, stores its own promise and opens the purchase
 * screen. Purchase results reach the shared listener, which uploads each token through
 * PaymentManager, acknowledges it, and settles the stored promise with PAYMENT_SUCCESS,
 * PAYMENT_FAILED or PAYMENT_CANCELLED.
 */
package pl.rendator.rfbenchmarkstd

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.facebook.react.bridge.Promise
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.rendator.sdk.v2.PaymentManager

class GooglePlayBilling(private val context: Context, private val paymentManager: PaymentManager) {
  /**
   * Pending price request, cleared whenever it is resolved or rejected, so each promise is settled
   * at most once.
   */
  private var pricePromise: Promise? = null
  /**
   * Promise of the latest purchase flow, settled from the purchase listener; cleared only when the
   * flow fails to launch.
   */
  private var launchBillingPromise: Promise? = null
  /**
   * Cached product from the last successful price query; while it is null, launchBillingFlow
   * rejects.
   */
  private var productDetails: ProductDetails? = null
  /**
   * Never reset, so at most three reconnects happen over this object's lifetime.
   */
  private var connectionFailures = 0

  private val purchasesUpdatedListener: PurchasesUpdatedListener =
    PurchasesUpdatedListener { billingResult, purchases ->
      if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
        // Every purchase in the batch reports to the same launchBillingPromise.
        for (purchase in purchases) {
          // Acknowledgement runs only in the continuation, after the token upload call finishes.
          paymentManager.uploadSubscriptionPaymentToken(purchase.purchaseToken)
            .continueWith { task ->
              if (task.isCompleted) {
                try {
                  val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                      .setPurchaseToken(purchase.purchaseToken)
                      .build()

                  // An OK acknowledgement resolves PAYMENT_SUCCESS; any other code rejects
                  // PAYMENT_FAILED.
                  billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billresult ->
                    if (billresult.responseCode == BillingClient.BillingResponseCode.OK) {
                      launchBillingPromise?.resolve("PAYMENT_SUCCESS")
                    } else {
                      launchBillingPromise?.reject("PAYMENT_FAILED")
                    }
                  }
                } catch (e: Exception) {
                  launchBillingPromise?.reject("PAYMENT_FAILED", e)
                }
              } else {
                launchBillingPromise?.reject("PAYMENT_FAILED")
              }
            }
        }
      } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        launchBillingPromise?.reject("PAYMENT_CANCELLED")
      } else {
        launchBillingPromise?.reject("PAYMENT_FAILED")
      }
    }

  /**
   * Created on first connect, with the purchase listener attached so purchase results route back
   * here.
   */
  private val billingClient: BillingClient by lazy {
    BillingClient.newBuilder(context)
      .enablePendingPurchases(
        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
      )
      .setListener(purchasesUpdatedListener)
      .build()
  }

  private val billingClientStateListener: BillingClientStateListener = object : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
      if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        // The product query is a suspend call, so it runs in a coroutine rather than inside this
        // callback.
        GlobalScope.launch { fetchSubscriptionPriceActual() }
      } else {
        // No billing service (no store on the device): no price can be had, so the pending
        // promise is rejected rather than left waiting.
        pricePromise?.reject("Price fetch failed")
        pricePromise = null
      }
    }

    override fun onBillingServiceDisconnected() {
      // Reconnects are attempted while fewer than three have been made; the pending price promise
      // is dropped either way.
      if (connectionFailures < 3) {
        connectionFailures++
        connectBillingClient()
      }
      pricePromise = null
    }
  }

  /**
   * Replaces any earlier pending promise; the setup callback of the new connection triggers the
   * query.
   */
  fun fetchSubscriptionPrice(promise: Promise) {
    pricePromise = promise
    connectBillingClient()
  }

  private fun connectBillingClient() {
    billingClient.startConnection(billingClientStateListener)
  }

  /**
   * Looks up the single SUBS product "adfree" and takes the first pricing phase of its first
   * offer; a null anywhere in that chain leads to rejection.
   */
  private suspend fun fetchSubscriptionPriceActual() {
    val productList = listOf(
      QueryProductDetailsParams.Product.newBuilder()
        .setProductId("adfree")
        .setProductType(BillingClient.ProductType.SUBS)
        .build()
    )

    val queryProductDetailsParams =
      QueryProductDetailsParams.newBuilder().setProductList(productList)

    val productDetailsResult =
      withContext(Dispatchers.IO) {
        // Suspends while the query runs on the IO dispatcher.
        billingClient.queryProductDetails(queryProductDetailsParams.build())
      }

    if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
      val productDetailsList = productDetailsResult.productDetailsList
      productDetails = productDetailsList?.firstOrNull()
      val priceServiceMonthly = productDetails?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

      priceServiceMonthly?.let {
        pricePromise?.let { promise ->
          promise.resolve(it.formattedPrice)
          pricePromise = null
          // Returning skips the rejection below, which covers a non-OK code, no product or no
          // price.
          return
        }
      }
    }
    // No price could be resolved: reject whatever promise is still pending
    pricePromise?.reject("Price fetch failed")
    pricePromise = null
  }

  /**
   * Rejects at once unless a prior price fetch cached product details with an offer token.
   */
  fun launchBillingFlow(promise: Promise, activity: Activity) {
    productDetails?.let { details ->
      val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
      offerToken?.let {
        launchBillingFlow(activity, details, it, promise)
        return
      }
    }
    promise.reject("Product details not available")
  }

  private fun launchBillingFlow(
    activity: Activity,
    productDetails: ProductDetails,
    offerToken: String,
    promise: Promise
  ) {
    // Stored before launching so the purchase listener can settle it once the user finishes.
    launchBillingPromise = promise

    val productDetailsParamsList = listOf(
      BillingFlowParams.ProductDetailsParams.newBuilder()
        .setProductDetails(productDetails)
        .setOfferToken(offerToken)
        .build()
    )

    val billingFlowParams = BillingFlowParams.newBuilder()
      .setProductDetailsParamsList(productDetailsParamsList)
      .build()

    val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
    // Only a launch failure is settled here; a successful launch leaves the promise to the
    // listener.
    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
      promise.reject("Billing flow failed")
      launchBillingPromise = null
    }
  }
}
