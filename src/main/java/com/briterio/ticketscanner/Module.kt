/*
 * Turns ticket deep links into ticket additions and screens, and refetches the user's tickets
 * whenever the login state changes. onCreate must run before open or any broadcast, because it
 * sets the lateinit ticketDataProvider used by both the receiver and addTicket. open checks the
 * URI in order: a single /add, a batch /add-multiple, any other tickets link, then the IModule
 * default. addTicket passes each barcode to the data provider and, in its callback, records
 * analytics and then either opens the ticket's details or shows an error dialog.
 */
package com.briterio.ticketscanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import co.selrania.android.navigation.kotlin.startActivity
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.briterio.ticketscanner.view.TicketDetailActivity
import com.briterio.ticketscanner.view.TicketFragment

class Module : IModule {

    private lateinit var ticketDataProvider: TicketDataProvider

    override fun onCreate(context: Context) {
        super.onCreate(context)
        ticketDataProvider = DataProviders.from(context).get(TicketDataProvider::class.java)
        IdentityProviderManager.registerLoginStateChanged(context, receiver)
    }

    /**
     * Each login-state broadcast refetches the user's tickets through the provider assigned in
     * onCreate.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ticketDataProvider.fetchUserTickets()
        }
    }

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        val scheme = CoreApp.from(context).urlScheme.removeSuffix("://")

        // Only a link in the app's own scheme with host tickets and path exactly /add adds a
        // single ticket. Without a code parameter, it falls through and ends at the generic
        // tickets branch.
        if (uri.scheme == scheme && uri.host == "tickets" && uri.path == "/add") {
            val barcode: String? = uri.getQueryParameter("code")
            val validationFields = uri.getQueryParameters("validation_fields[]")
            if (barcode != null) {
                addTicket(context, barcode, validationFields)
                return TicketFragment()
            }
        }

        if (uri.host == "tickets" && uri.path == "/add-multiple") {
            val silentFail = uri.getQueryParameter("silent") == "1"
            val ticketBody = uri.getQueryParameters("tickets[]")
            for (ticket in ticketBody) {
                val ticketUri = Uri.parse("${uri.scheme}://${uri.host}/add?$ticket")
                val validationFields1: List<String> = ticketUri.getQueryParameters("validation_fields[]") ?: emptyList()
                val validationFields2: List<String> = ticketUri.getQueryParameters("validation_fields") ?: emptyList()
                // Both the bracketed and the plain key are accepted, with the bracketed values
                // first.
                val validationFields: List<String> = validationFields1 + validationFields2
                val barcode: String? = ticketUri.getQueryParameter("code")
                // Entries without a code are skipped, and batch additions never open details but
                // do pass the silent flag on.
                if (barcode != null) {
                    addTicket(context, barcode, validationFields,
                        openDetails = false,
                        silentFail = silentFail)
                }
            }
            // With silent=1 no screen is returned; otherwise control continues to the generic
            // tickets branch and returns a TicketFragment.
            if (silentFail) {
                return null
            }
        }

        if (uri.host == "tickets") {
            return TicketFragment().apply {
                arguments = options
            }
        }

        return super.open(context, uri, options)
    }

    /**
     * The data provider receives the context only when it is an AppCompatActivity and null
     * otherwise, and it reports the outcome through the trailing callback.
     */
    private fun addTicket(context: Context,
                          barcode: String,
                          validationFields: List<String>,
                          openDetails: Boolean = true,
                          silentFail: Boolean = false) {
        ticketDataProvider.addTicket(
            context as? AppCompatActivity,
            null,
            barcode,
            validationFields = validationFields
        ) { success, ticket, errorMessage ->
            if (success && ticket != null) {
                // Missing ticket fields are tracked as empty strings.
                Analytics.getAnalytics().trackTicketAddSuccess(
                    ticket.code ?: "",
                    ticket.email ?: "",
                    ticket.identifier ?: ""
                )
                if (openDetails) {
                    // Context may not be an AppCompatActivity
                    if (context is AppCompatActivity) {
                        context.startActivity(TicketDetailActivity::class) {
                            putExtra(TicketDetailActivity.EXTRA_TICKET, ticket.getId())
                        }
                    }
                }
            } else if (errorMessage != null) {
                // Every failure that carries a message is tracked as UNKNOWN_ERROR, while a
                // failure without a message is neither tracked nor shown.
                Analytics.getAnalytics().trackTicketAddFailed(
                    ticket?.code ?: "",
                    BriterioAnalytics.TicketAddFailedError.UNKNOWN_ERROR
                )
                if (!silentFail) {
                    val activity = context as? AppCompatActivity
                    // A non-activity context or a finishing activity suppresses the dialog.
                    if (activity == null || activity.isFinishing) {
                        // no activity, or activity is finishing, cannot show new dialog
                    } else {
                        AlertDialog.Builder(context)
                            .setTitle(R.string.wallet_scan_alert_error_title)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.general_alert_btn_ok, null)
                            .show()
                    }
                }
            }
        }
    }

}
