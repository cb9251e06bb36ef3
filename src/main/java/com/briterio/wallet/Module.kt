/*
 * Routes deep-link URIs on the "wallets" host to wallet screens, and adds wallets through the
 * cashless data provider. open tests the URI against path patterns in a fixed order, so /add,
 * /add-multiple and /scan must come before the catch-all that treats any non-empty path as a
 * wallet id. onCreate must run before any add, because addCashless uses the provider that onCreate
 * stores. The provider reports each add result in a callback, which records analytics and shows an
 * error dialog unless silenced.
 */
package com.briterio.wallet

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.wallet.repository.CashlessDataProvider
import com.briterio.wallet.view.CashlessFragment
import com.briterio.wallet.view.ScanWalletFragment
import com.briterio.wallet.view.detail.CashlessDetailFragment

class Module : IModule {

    /**
     * Set in onCreate; because it is lateinit, reading it before then throws.
     */
    private lateinit var cashlessDataProvider: CashlessDataProvider

    override fun onCreate(context: Context) {
        super.onCreate(context)

        this.cashlessDataProvider =
            DataProviders.from(context).get(CashlessDataProvider::class.java) as CashlessDataProvider
    }

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {

        // {scheme}://wallets/add
        if (uri.scheme == CoreApp.from(context).urlScheme.removeSuffix("://")
            && uri.host == "wallets" && uri.path == "/add") {

            // Without a code parameter this branch returns nothing, and the URI falls through to
            // the later checks.
            uri.getQueryParameter("code")?.let { code ->

                val validationFields = uri.getQueryParameters("validation_fields[]")

                addCashless(context, code, validationFields)
                // The list screen is returned at once; the add finishes later, in the callback.
                return CashlessFragment()
            }
        }

        // {scheme}://wallets/add-multiple
        if (uri.host == "wallets" && uri.path == "/add-multiple") {

            // Only the exact value "1" turns on silent mode.
            val silentFail = uri.getQueryParameter("silent") == "1"
            val codesList = uri.getQueryParameters("codes[]")

            codesList.forEach { codes ->

                val url = Uri.parse(uri.scheme + "://" + uri.host + "/add?$codes")
                val validationFieldsList = url.getQueryParameters("validation_fields[]") ?: ArrayList()
                val validationFieldsList2 = url.getQueryParameters("validation_fields") ?: ArrayList()

                // Both the bracketed and the plain parameter names are accepted and merged, with
                // the bracketed ones first.
                val validationFields = validationFieldsList + validationFieldsList2

                url.getQueryParameter("code")?.let { code ->
                    addCashless(context, code, validationFields, false, silentFail)
                }
            }

            // When not silent, control goes on to the later checks; the path "/add-multiple" is
            // non-empty, so the wallet-id branch takes it.
            if (silentFail)
                return null
        }

        // {scheme}://wallets/scan
        if (uri.host == "wallets" && uri.path == "/scan") {
            return ScanWalletFragment().also {
                it.arguments = options
            }
        }

        // {scheme}://wallets/{id}
        if (uri.host == "wallets" && uri.path?.isNotEmpty() == true) {
            return CashlessDetailFragment().also {
                it.arguments = options
                // The last path segment becomes the id, e.g. "wallets/42" gives "42".
                it.walletId = uri.lastPathSegment
            }
        }

        // {scheme}://wallets
        if (uri.host == "wallets") {
            return CashlessFragment().also {
                // The nav_title query parameter is copied into the bundle, so the list screen gets
                // it alongside any passed options.
                val b = options ?: Bundle()
                val navTitle = uri.getQueryParameter("nav_title")
                if (navTitle != null)
                    b.putString("nav_title", navTitle)
                it.arguments = b
            }
        }
        return super.open(context, uri, options)
    }

    private fun addCashless(
        context: Context,
        code: String,
        validationFields: List<String>,
        openDetails: Boolean = true,
        silentFail: Boolean = false) {

        // The context is passed as an activity only when it is one; otherwise null is passed.
        cashlessDataProvider.addPaymentWallet(context as? AppCompatActivity, code, validationFields) { success, wallet, error ->

            if (success && wallet != null) {

                Analytics.getAnalytics().trackWalletAddSuccess(wallet.code ?: "", "", wallet.identifier ?: "")
                if (openDetails && context is AppCompatActivity) {
                }
            } else if (error != null) {
                // Every failure is tracked with the unknown-error reason, whatever the message
                // says.
                Analytics.getAnalytics().trackWalletAddFailed(wallet?.code ?: "", BriterioAnalytics.WalletAddFailedError.UNKNOWN_ERROR)
                // The dialog is skipped in silent mode and when the activity is already finishing.
                if (!silentFail && (context !is AppCompatActivity || !context.isFinishing)) {
                    AlertDialog.Builder(context!!)
                        .setTitle(R.string.wallet_scan_alert_error_title)
                        .setMessage(error)
                        .setPositiveButton(R.string.general_alert_btn_ok, null)
                        .show()
                }
            }
        }
    }
}
