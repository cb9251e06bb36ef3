/*
 * Lets the user type a wallet code and submits it to the cashless data provider. After the dialog
 * shows, the confirm button's click is rebound, so confirming runs onConfirmPressed, which starts
 * the add request and closes the dialog. On success it logs the result and, if a wallet came back,
 * opens the "wallets" route. On failure it logs an unknown error and shows an alert with the
 * provider's message.
 */
package com.briterio.wallet.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.wallet.R
import com.briterio.wallet.Wallet
import com.briterio.wallet.databinding.CashlessFragmentCodeInputBinding
import com.briterio.wallet.repository.CashlessDataProvider

class InputCodeDialogFragment: DialogFragment() {

    private lateinit var binding: CashlessFragmentCodeInputBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themeContext = ContextThemeWrapper(requireContext(), android.R.style.Theme_Material_Dialog_NoActionBar)
        val inflater = LayoutInflater.from(themeContext)
        val inflated = inflater.inflate(R.layout.cashless_fragment_code_input, null, false)

        binding = CashlessFragmentCodeInputBinding.bind(inflated)

        // The input text takes the title's colours so it matches the dialog theme.
        binding.editInput.setTextColor(binding.txtTitle.textColors)

        val dialog = AlertDialog.Builder(themeContext)
            .setView(inflated)
            .setNegativeButton(R.string.general_alert_btn_cancel, null)
            .setPositiveButton(R.string.general_alert_btn_ok) { _, _ -> onConfirmPressed() }
            .create()
        dialog.setOnShowListener {
            it as AlertDialog
            // Replacing the positive button's listener stops AlertDialog from calling the
            // builder's listener and from dismissing automatically; onConfirmPressed dismisses the
            // dialog instead.
            it.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                onConfirmPressed()
            }
        }
        return dialog
    }

    private fun onConfirmPressed() {
        val input = binding.editInput.text.toString()
        val cashlessDataProvider: CashlessDataProvider = DataProviders.from(this)[CashlessDataProvider::class.java]
        // Captured before the request because dismiss below runs without waiting for the callback,
        // after which requireActivity may throw.
        val activity = requireActivity()
        cashlessDataProvider.addPaymentWallet(activity, input) { success, wallet: Wallet?, debugMessage: String? ->
            if (success) {
                // A missing code or identifier is logged as an empty string.
                Analytics.getAnalytics().trackWalletAddSuccess(wallet?.code.orEmpty(), "", wallet?.identifier.orEmpty())
                wallet?.let {
                    val app = CoreApp.from(activity)
                    val uri = app.uriBuilder
                        .setPath("wallets")
                        .build()
                    app.open(activity, uri)
                }
            } else {
                Analytics.getAnalytics().trackWalletAddFailed(wallet?.code.orEmpty(), BriterioAnalytics.WalletAddFailedError.UNKNOWN_ERROR)
                val wrapper = ContextThemeWrapper(activity, android.R.style.Theme_Material_Dialog_NoActionBar)
                val dialog = AlertDialog.Builder(wrapper)
                    .setTitle(R.string.wallet_scan_alert_error_title)
                    .setMessage(debugMessage)
                // Pressing OK on the error alert also dismisses this dialog fragment.
                dialog.setPositiveButton(R.string.general_alert_btn_ok) { _, _ -> dismiss() }
                    .show()
            }
        }
        dismiss()
    }
}
