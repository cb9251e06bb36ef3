/*
 * Fragment showing one stored wallet, read from CashlessDataProvider by the walletId argument.
 * showWallet rebuilds the title, balance, action buttons and transaction rows from scratch. It
 * runs once when the view is created and again after each successful refresh. Delete asks for
 * confirmation, removes the wallet through the provider and then goes back.
 */
package com.briterio.wallet.view.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.selrania.android.navigation.kotlin.FragmentExtras
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.wallet.R
import com.briterio.wallet.repository.CashlessDataProvider

/**
 * One wallet: its balance, payment actions and transactions, with refresh and delete.
 */
class CashlessDetailFragment : CoreFragment(R.layout.cashless_fragment_detail) {

    /**
     * Read from the fragment's arguments. A null value is turned into an empty string with orEmpty
     * at each use.
     */
    var walletId: String? by FragmentExtras()

    private val cashlessDataProvider: CashlessDataProvider by lazy { DataProviders.from(this).get(CashlessDataProvider::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btnRefresh).setOnClickListener {
            // The callback can arrive after the fragment has lost its context. The context check
            // stops the error dialog from being built then, and showWallet itself returns when the
            // view is gone.
            cashlessDataProvider.updateWallet(walletId.orEmpty()) { success, _, message ->
                if (success) {
                    showWallet()
                } else if (context != null) {
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.wallet_scan_alert_error_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.general_alert_btn_ok, null)
                        .show()
                }
            }
        }
        view.findViewById<View>(R.id.btnDelete).setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.cashless_alert_delete_title)
                .setMessage(R.string.cashless_alert_delete_body)
                .setPositiveButton(R.string.general_alert_btn_yes) { _, _ ->
                    cashlessDataProvider.deleteById(walletId.orEmpty())
                    // Goes back right after deleteById so the screen does not keep showing a
                    // wallet that was just removed.
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
                .setNegativeButton(R.string.general_alert_btn_no, null)
                .show()
        }
        showWallet()
    }

    private fun showWallet() {
        // Returns without changes when the view is destroyed or the provider has no wallet for
        // this id. The screen then keeps whatever it last showed.
        val view = view ?: return
        val wallet = cashlessDataProvider.getCashless(walletId.orEmpty()) ?: return

        view.findViewById<TextView>(R.id.txt_toolbar_title).text = wallet.title
        // Missing parts become empty before trim. For example, balance "12.50" with a null
        // currency gives "12.50 ", which trims to "12.50". Both null give empty text.
        view.findViewById<TextView>(R.id.txtBalance).text = "${wallet.balance.orEmpty()} ${wallet.currency.orEmpty()}".trim()

        val actions = view.findViewById<LinearLayout>(R.id.actionsContainer)
        // Clearing first keeps repeated calls, such as after a refresh, from stacking duplicate
        // buttons.
        actions.removeAllViews()
        wallet.paymentActions?.forEach { action ->
            val button = LayoutInflater.from(view.context).inflate(R.layout.cashless_li_action, actions, false) as TextView
            button.text = action.title
            // A null link leaves the button tappable but doing nothing.
            button.setOnClickListener { action.link?.executeAction(it.context) }
            actions.addView(button)
        }

        val transactions = view.findViewById<LinearLayout>(R.id.transactionsContainer)
        // Cleared for the same reason as the actions, so a refresh replaces the rows instead of
        // appending to them.
        transactions.removeAllViews()
        wallet.transactionList?.forEach { transaction ->
            val row = LayoutInflater.from(view.context).inflate(R.layout.cashless_wallet_li_transaction, transactions, false) as WalletTransactionView
            row.bind(transaction)
            transactions.addView(row)
        }
    }
}
