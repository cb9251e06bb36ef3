/*
 * Connects and refreshes cashless wallets through the remote API and keeps them, with their
 * transactions, in the local "global" database. onCreate must run first to build the API service
 * and both repositories. addPaymentWallet calls the API on a worker thread, replaces the stored
 * wallet and its transactions, broadcasts completion and reports back on the main thread.
 * requestUpdate and updateWallet reuse it with each stored wallet's code, validation fields and
 * query map. Failed replies are parsed for an error type, and a validation request opens an input
 * dialog when an activity is given.
 */
package com.briterio.wallet.repository

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.analytics.Analytics
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProvider
import com.briterio.wallet.R
import com.briterio.wallet.Wallet
import com.briterio.wallet.WalletRepository
import com.briterio.wallet.WalletTransaction
import com.briterio.wallet.WalletTransactionRepository
import com.briterio.wallet.api.BriterioCashlessApiService
import com.briterio.wallet.api.model.WalletApiErrorResponse
import com.briterio.wallet.api.model.WalletApiResponse
import com.briterio.wallet.view.ValidationInputDialogFragment

import retrofit2.Response

class CashlessDataProvider() : DataProvider() {

    companion object {
        /**
         * Sent through LocalBroadcastManager when requestUpdate starts a refresh round.
         */
        const val ACTION_REQUEST_UPDATE = "CashlessDataProvider.REQUEST_UPDATE"
        /**
         * Sent with context.sendBroadcast after each successful wallet fetch.
         */
        const val ACTION_UPDATE_COMPLETE = "CashlessDataProvider.UPDATE"
    }

    private lateinit var apiService: BriterioCashlessApiService

    private lateinit var walletRepository: WalletRepository
    private lateinit var walletTransactionRepository: WalletTransactionRepository

    private lateinit var appContext: Context

    /**
     * Time in ms of the last refresh round; -1 means there has been none yet, so the first
     * requestUpdate always runs.
     */
    private var lastCashlessRefresh: Long = -1

    /**
     * Must run before any other method, because the lateinit fields are only set here.
     */
    override fun onCreate(context: Context) {
        super.onCreate(context)

        appContext = context.applicationContext

        apiService = Api.createRestAdapterBuilder(context)
                .baseUrl(context.getString(R.string.cashless_api_url))
                .build().create(BriterioCashlessApiService::class.java)

        walletRepository = DatabaseStorage.getDatabase(context, "global", null).getRepository(Wallet::class.java) as WalletRepository
        walletTransactionRepository = DatabaseStorage.getDatabase(context, "global", null).getRepository(WalletTransaction::class.java) as WalletTransactionRepository
    }

    /**
     * The child edition falls back to the app's current one. The callback gets (true, wallet,
     * null) on success and (false, null, message) on failure.
     */
    fun addPaymentWallet(activity: FragmentActivity?, code: String, validationFields: List<String>? = null, queryMap: HashMap<String, String>? = null, childEditionIdentifier: String? = null, callbackOnMainThread: ((success: Boolean, wallet: Wallet?, message: String?) -> Unit)?) {
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = if (childEditionIdentifier.isNullOrBlank()) Api.childEdition(context) else childEditionIdentifier

        // The blocking execute call runs on a new thread, and every callback is posted to the main
        // looper.
        Thread {
            var response: Response<WalletApiResponse>? = null

            try {
                // A null queryMap is sent as an empty map because the service parameter is
                // non-null.
                response = apiService.addPaymentWallet(festival, edition, childEdition, code, validationFields, queryMap ?: hashMapOf()).execute()

                // For a non-2xx reply Retrofit leaves body null, so this throws and control passes
                // to the catch block, where errorBody is read.
                val body = response.body()!!

                val wallet = Wallet().apply {
                    _id = body.id
                    this.code = body.code
                    identifier = body.type_identifier
                    this.validationFields = validationFields
                    paymentActions = body.actions
                    title = body.title
                    subtitle = body.subtitle
                    sponsorLogo = body.sponsor_logo
                    updatedAt = body.updated_at
                    balance = body.balance
                    currency = body.currency
                    this.queryMap = body.query
                    this.childEdition = childEdition
                }

                walletRepository.addOrReplace(wallet)

                // Replace transactions
                walletTransactionRepository.deleteByWalletId(wallet.id)

                body.transactions?.forEach {
                    val transaction = WalletTransaction()
                    // Prefixing with the wallet id keeps ids unique across wallets; for example,
                    // wallet w1 with transaction t9 gives w1__t9.
                    transaction._id = "${wallet.id}__${it.id}"
                    transaction.title = it.title
                    transaction.subtitle = it.subtitle
                    transaction.type = it.type
                    transaction.totalPrice = it.totalPrice
                    transaction.currency = it.currency
                    transaction.time = it.date
                    transaction.items = it.items
                    transaction.walletId = wallet.id

                    walletTransactionRepository.addOrReplace(transaction)
                }

                context.sendBroadcast(Intent(ACTION_UPDATE_COMPLETE))
                Handler(Looper.getMainLooper()).post { callbackOnMainThread?.invoke(true, wallet, null) }
            } catch (e: Exception) {
                val crashLogger = ServiceProvider.get(CrashLoggingService::class.java)
                crashLogger.logException(e)

                val errorBody = response?.errorBody()

                // errorBody is only set for a non-2xx reply, so network errors and failures after
                // a successful reply take the generic message branch below.
                if (errorBody != null) {
                    val errorResponse = try {
                        Api.getGson().fromJson(
                                errorBody.string(),
                                WalletApiErrorResponse::class.java)
                    } catch (parseError: Exception) {
                        crashLogger.logException(parseError)
                        Handler(Looper.getMainLooper()).post { callbackOnMainThread?.invoke(false, null, context.getString(R.string.wallet_scan_alert_error_body)) }
                        // Leaves the thread lambda so the branches below never run without a
                        // parsed response.
                        return@Thread
                    }

                    // Analytics records the first input field's text when one exists. Without an
                    // activity, as in background refreshes, no dialog is shown and the callback is
                    // never called.
                    if (errorResponse?.error_type == "validation_required") {
                        Analytics.getAnalytics().trackWalletAddValidation(code, errorResponse?.input?.firstOrNull()?.text ?: "")

                        if (activity != null) {
                            Handler(Looper.getMainLooper()).post {
                                ValidationInputDialogFragment().apply {
                                    this.errorMessage = errorResponse.error_message
                                    this.validationFields = ArrayList(errorResponse.input)
                                    this.cashlessCode = code
                                    // Dismissing the dialog reports success with no wallet and no
                                    // message.
                                    onDismiss = { Handler(Looper.getMainLooper()).post { callbackOnMainThread?.invoke(true, null, null) } }
                                    show(activity.supportFragmentManager, null)
                                }
                            }
                        }
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            // Falls back to error_type when the server gives no error_message.
                            val message = errorResponse?.error_message ?: errorResponse?.error_type
                            callbackOnMainThread?.invoke(false, null, message)
                        }
                    }
                } else {
                    ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                    Handler(Looper.getMainLooper()).post { callbackOnMainThread?.invoke(false, null, context.getString(R.string.wallet_scan_alert_error_body)) }
                }
            }
        }.start()
    }

    /**
     * Returns every stored wallet sorted by _id in ascending order.
     */
    fun getCashlesss(): List<Wallet> = walletRepository!!.select()
            .orderBy(OrderBy.create("_id", Order.ASC))
            .all()

    fun getCashless(id: String): Wallet? = walletRepository.select(id)

    /**
     * Removes the wallet and then its transactions, which are linked to it by walletId.
     */
    fun deleteById(walletId: String) {
        walletRepository.deleteById(walletId)
        walletTransactionRepository.deleteByWalletId(walletId)
    }

    fun requestUpdate() {
        // 3600000 ms is one hour, so a call 30 minutes after the last round returns at once, while
        // a call 61 minutes after it runs.
        if (lastCashlessRefresh != -1L && System.currentTimeMillis() - lastCashlessRefresh < 3600000) return // Update after an hour
        lastCashlessRefresh = System.currentTimeMillis()

        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_REQUEST_UPDATE))

        // Each wallet with a code is refetched on its own thread with no activity or callback, so
        // validation prompts are skipped and the app's current child edition is used.
        walletRepository.select().all().forEach {
            it.code?.let { code ->
                addPaymentWallet(null, code, it.validationFields, it.queryMap, null, null)
            }
        }
    }

    /**
     * Unlike requestUpdate, this ignores the hourly limit and keeps the wallet's stored child
     * edition; if the id is unknown or the wallet has no code, the callback is never called.
     */
    fun updateWallet(id: String, callbackOnMainThread: ((success: Boolean, wallet: Wallet?, message: String?) -> Unit)?) {
        walletRepository.select(id)?.let {
            it.code?.let { code ->
                addPaymentWallet(null, code, it.validationFields, it.queryMap, it.childEdition, callbackOnMainThread)
            }
        }
    }
}
