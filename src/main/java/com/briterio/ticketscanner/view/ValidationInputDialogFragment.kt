/*
 * Shows a dialog that asks the user for the extra values a ticket needs, then tries to add the
 * ticket again with those answers. onCreateDialog builds one text input per entry in
 * validationFields and keeps them in inputFields in that same order. onConfirmPressed reads the
 * inputs back in order and sends them with the ticket code to the ticket data provider. On success
 * the detail screen opens; on failure an error alert appears. Dismissing this dialog also finishes
 * the host activity.
 */
package com.briterio.ticketscanner.view

import android.app.Dialog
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
import co.selrania.android.navigation.kotlin.startActivity
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.ticket.TicketType
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.api.model.TicketApiInput
import com.briterio.ticketscanner.repository.TicketDataProvider

internal class ValidationInputDialogFragment : DialogFragment() {

    var errorMessage: String? by FragmentExtras()
    var validationFields: ArrayList<TicketApiInput>? by FragmentExtras()
    var ticketTypeValue: String? by FragmentExtras()
    var ticketCode: String? by FragmentExtras()

    /**
     * Answers are matched to fields only by position, so this list must keep the same order as
     * validationFields.
     */
    var inputFields: MutableList<EditText> = ArrayList()


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflator = LayoutInflater.from(context)
        val content = layoutInflator.inflate(R.layout.ticketscanner_fragment_validation_input, null, false)
        val contentContainer = content.findViewById<ViewGroup>(R.id.content_container)
        content.findViewById<TextView>(R.id.txtTitle).text = errorMessage

        if (validationFields != null)
            for (field in validationFields!!) {
                val itemView = layoutInflator.inflate(R.layout.ticketscanner_li_input, contentContainer, false)
                val fieldTitle = itemView.findViewById<TextView>(R.id.txtTitle)
                val fieldEdit = itemView.findViewById<EditText>(R.id.editInput)
                fieldTitle.text = field.text
                // Copies the label's color so typed text matches the title under the dialog theme.
                fieldEdit.setTextColor(fieldTitle.currentTextColor)
                inputFields.add(fieldEdit)
                contentContainer.addView(itemView)
            }

        // Only the alert builder gets this theme; the content views above were inflated from the
        // plain fragment context.
        val context = ContextThemeWrapper(requireContext(), android.R.style.Theme_Material_Dialog_NoActionBar)

        val dialog = AlertDialog.Builder(context)
            .setView(content)
            .setNegativeButton(R.string.general_alert_btn_cancel, null)
            .setPositiveButton(R.string.general_alert_btn_ok) { _, _ ->
                onConfirmPressed()
            }
            .create()

        // We do this so the dialog doesn't close but still acts as a button
        dialog.setOnShowListener { d ->
            val okButton = (d as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            // Replacing the button's listener after show stops the dialog from closing on its own,
            // so it stays open while the request runs and closes only when the callback calls
            // dismiss().
            okButton.setOnClickListener {
                onConfirmPressed()
            }
        }

        return dialog
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the list stops a later onCreateDialog from adding new inputs after old ones,
        // which would shift the answers.
        inputFields.clear()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any dismissal, whether from cancel, success or the error alert, closes the host
        // activity.
        activity?.finish()
    }

    private fun onConfirmPressed() {
        // For example, two fields filled with "a" and "b" give the list ["a", "b"].
        val answers = inputFields.map { it.text.toString() }

        val dataProvider = DataProviders.from(this)
        // ticketCode must be set before confirming, or the !! throws.
        dataProvider.get(TicketDataProvider::class.java).addTicket(
            requireActivity(),
            TicketType.from(ticketTypeValue),
            ticketCode!!, validationFields = answers) { success, ticket, message ->
                if (success) {
                    dismiss()
                    Analytics.getAnalytics().trackTicketAddSuccess(ticket?.code.orEmpty(), ticket?.email.orEmpty(), ticket?.identifier.orEmpty())
                    // If the call succeeds but returns no ticket, only the dialog closes, and
                    // onDismiss finishes the host.
                    if (ticket != null) {
                        activity?.finish()
                        activity?.let { it.startActivity(TicketDetailActivity::class) {
                            putExtra(TicketDetailActivity.EXTRA_TICKET, ticket.getId())
                        } }
                    }
                } else {
                    // Every failure is reported as an unknown error, with an empty code when there
                    // is no ticket.
                    Analytics.getAnalytics().trackTicketAddFailed(ticket?.code ?: "", BriterioAnalytics.TicketAddFailedError.UNKNOWN_ERROR)

                    // If the fragment is no longer attached, no error alert is shown.
                    val host = activity ?: return@addTicket
                    val context = ContextThemeWrapper(host, android.R.style.Theme_Material_Dialog_NoActionBar)
                    // Pressing OK on this alert dismisses the input dialog, which in turn finishes
                    // the host.
                    AlertDialog.Builder(context)
                        .setTitle(R.string.wallet_scan_alert_error_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.general_alert_btn_ok) { _, _ ->
                            dismiss ()
                        }.show()
                }
            }
    }


}
