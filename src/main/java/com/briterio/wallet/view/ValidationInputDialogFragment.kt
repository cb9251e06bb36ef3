/*
 * Shows a dialog that asks for the extra values a wallet needs before it can be added, then
 * submits them together with the cashless code. onCreateDialog inflates one labelled text field
 * per entry in validationFields, in list order, and keeps each field in inputFields so that
 * onConfirmPressed can read the values back in that same order. After the dialog is shown, the OK
 * button is rewired so that pressing it submits without closing the dialog. The dialog is
 * dismissed only on success or when the user acknowledges the error alert. cashlessCode must be
 * set before OK is pressed, because it is force-unwrapped.
 */
package com.briterio.wallet.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.selrania.android.navigation.kotlin.FragmentExtras
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.wallet.R
import com.briterio.wallet.api.model.WalletApiInput
import com.briterio.wallet.repository.CashlessDataProvider

class ValidationInputDialogFragment: DialogFragment() {
    var cashlessCode by FragmentExtras<String?>()
    var errorMessage by FragmentExtras<String?>()
    var ticketTypeValue by FragmentExtras<String?>()
    var validationFields by FragmentExtras<ArrayList<WalletApiInput>?>()

    /**
     * Filled by onCreateDialog and read by onConfirmPressed; position n holds the field built for
     * validationFields[n].
     */
    var inputFields: MutableList<EditText> = mutableListOf()
    /**
     * Called after the dialog is dismissed, whether by a button, by the user backing out, or by
     * dismiss() in code.
     */
    var onDismiss: (()->Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val rootLayout = inflater.inflate(R.layout.cashless_fragment_validation_input, null, false)
        val inputsRoot = rootLayout.findViewById<ViewGroup>(R.id.content_container)
        rootLayout.findViewById<TextView>(R.id.txtTitle).text = errorMessage

        validationFields?.forEach { validationField ->
            val inputView = inflater.inflate(R.layout.cashless_li_input, inputsRoot, false)
            val txtTitle = inputView.findViewById<TextView>(R.id.txtTitle)
            val editInput = inputView.findViewById<EditText>(R.id.editInput)

            txtTitle.text = validationField.text
            // The input text takes the label's current color, so both match under the dialog
            // theme.
            editInput.setTextColor(txtTitle.currentTextColor)

            inputFields.add(editInput)
            inputsRoot.addView(inputView)
        }

        val contextWrapper: Context =  ContextThemeWrapper(requireContext(), android.R.style.Theme_Material_Dialog_NoActionBar)
        val dialog = AlertDialog.Builder(contextWrapper)
            .setView(rootLayout)
            .setNegativeButton(R.string.general_alert_btn_cancel, null)
            .setPositiveButton(R.string.general_alert_btn_ok) { _, _ -> onConfirmPressed() }
            .create()

        //We override this click listener because by default the dialog closes on click.
        dialog.setOnShowListener {
            val dialog = it as AlertDialog
            val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Replacing the button's own listener stops AlertDialog from dismissing after the
            // press, so a failed submit leaves the dialog and the typed values in place.
            positiveBtn.setOnClickListener {
                onConfirmPressed()
            }
        }

        return dialog
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the fields here keeps the list from holding views of a dialog that is gone, and
        // a dialog built after the fragment is attached again starts from an empty list instead of
        // adding to old fields.
        inputFields.clear()
    }

    private fun onConfirmPressed() {
        // With two fields holding "A" and nothing, inputs is ["A", ""]; empty fields are sent as
        // empty strings, not skipped.
        val inputs = inputFields.map { it.text.toString() }
        val provider = DataProviders.from(this).get(CashlessDataProvider::class.java)

        provider.addPaymentWallet(requireActivity(), cashlessCode!!, inputs) { success, wallet, message ->
            if (success) {
                // The success path closes this dialog before tracking and navigating; the
                // navigation is guarded on context because the result can arrive after the
                // fragment has lost it.
                dismiss()
                // A null wallet is reported with an empty code and an empty identifier.
                Analytics.getAnalytics().trackWalletAddSuccess(wallet?.code ?: "", "", wallet?.identifier ?: "")

                if(wallet != null && context != null) {
                    val app = CoreApp.from(requireContext())
                    val uri = app.uriBuilder.setPath("wallets").build()
                    app.open(requireContext(), uri)
                }
            } else {
                Analytics.getAnalytics().trackWalletAddFailed(wallet?.code ?: "", BriterioAnalytics.WalletAddFailedError.UNKNOWN_ERROR)
                // The guard is needed because requireContext throws once the fragment is detached;
                // when it is detached, no alert is shown.
                if (context != null) {
                    val contextWrapper: Context =  ContextThemeWrapper(requireContext(), android.R.style.Theme_Material_Dialog_NoActionBar)
                    // Pressing OK on the error alert also closes this input dialog, so the user
                    // has to start the entry again.
                    AlertDialog.Builder(contextWrapper)
                        .setTitle(R.string.wallet_scan_alert_error_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.general_alert_btn_ok) { _, _ -> dismiss() }
                        .show()
                }
            }
        }
    }
}
