/*
 * Keeps a local database of tickets in step with a ticket validation API. addTicket checks a code
 * on a worker thread and stores the result through storeApiTicket. It reports the outcome on the
 * main thread through a callback and a broadcast, and turns server errors into a message, a
 * deletion on 404 or a validation dialog. requestUpdate re-runs addTicket for stored tickets
 * flagged for refresh, at most once an hour, and fetchUserTickets pulls the tickets linked to the
 * signed-in identity. onCreate must run before any other method, because it sets the service,
 * repository and edition provider they all use.
 */
package com.briterio.ticketscanner.repository

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.ticket.Ticket
import com.briterio.ticket.TicketMetaDataList
import com.briterio.ticket.TicketRepository
import com.briterio.ticket.TicketType
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.api.BriterioTicketApiService
import com.briterio.ticketscanner.api.model.TicketApiErrorResponse
import com.briterio.ticketscanner.api.model.TicketApiResponse
import com.briterio.ticketscanner.model.TicketTypeConverter
import com.briterio.ticketscanner.model.asApiType
import com.briterio.ticketscanner.view.ValidationInputDialogFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response

/**
 * Data repository for all things ticket related
 *
 */
class TicketDataProvider : DataProvider() {

    /**
     * The two actions travel by different routes: UPDATE is sent with context.sendBroadcast after
     * tickets are stored or deleted, while REQUEST_UPDATE goes through LocalBroadcastManager when
     * a refresh starts, so receivers must register with the matching mechanism.
     */
    companion object {
        const val ACTION_UPDATE_COMPLETE = "TicketDataProvider.UPDATE"
        const val ACTION_REQUEST_UPDATE = "TicketDataProvider.REQUEST_UPDATE"
    }

    private lateinit var apiService: BriterioTicketApiService
    private lateinit var ticketRepository: TicketRepository
    private lateinit var editionDataProvider: EditionDataProvider
    private lateinit var appContext: Context
    /**
     * Milliseconds of the last refresh start, or -1 if none has run; it lives only in memory, so a
     * new instance refreshes on its first call.
     */
    private var lastTicketRefresh: Long = -1

    override fun onCreate(context: Context) {
        super.onCreate(context)

        appContext = context.applicationContext

        val apiAdapter = Api.createRestAdapterBuilder(context)
            .baseUrl(context.getString(R.string.ticket_api_url))
            .build()

        apiService = apiAdapter.create(BriterioTicketApiService::class.java)
        // Tickets live in the database named "global", and the repository is cast to
        // TicketRepository so that deleteTickets and the other ticket calls can be used.
        ticketRepository =
            DatabaseStorage.getDatabase(context, "global", null)
                .getRepository(Ticket::class.java) as TicketRepository
        editionDataProvider = DataProviders.from(context).get(EditionDataProvider::class.java)
    }

    /**
     * Add a new ticket to the collected tickets
     */
    fun addTicket(
        activity: FragmentActivity?,
        type: TicketType?,
        code: String,
        source: String = "manual",
        validationFields: List<String>? = null,
        deleteOn404: Boolean = false,
        callback: ((Boolean, Ticket?, String?) -> Unit)?
    ) {
        // Route identifiers are read on the calling thread before the worker thread starts.
        val festivalId = Api.festival(context)
        val editionId = Api.edition(context)
        Api.childEdition(context)
        // Each call starts its own thread because execute() blocks until the server answers.
        Thread {
            var response: Response<TicketApiResponse>? = null

            try {
                response = apiService.validateBarcode(
                    festivalRouteIdentifier = festivalId,
                    editionRouteIdentifier = editionId,
                    barcode = code,
                    codeType = type?.asApiType(),
                    validationFields = validationFields.orEmpty(),
                ).execute()

                // An unsuccessful response has a null body, so the !! throws and the catch block
                // handles it with the response still set; a network failure throws earlier and
                // leaves response null.
                val ticket = storeApiTicket(response.body()!!, validationFields, source)

                // Tell the world about it
                context.sendBroadcast(Intent(ACTION_UPDATE_COMPLETE))
                // Callbacks are posted to the main looper so callers can touch views directly.
                Handler(Looper.getMainLooper()).post {
                    callback?.invoke(true, ticket, null)
                }
            } catch (e: Exception) {
                ServiceProvider.get(CrashLoggingService::class.java).logException(e)

                var errorMessage: String? = null
                // Only refresh calls pass deleteOn404, so a ticket the server no longer knows,
                // answered with 404, is removed from the local store by its code.
                if (deleteOn404 && response?.code() == 404) {
                    // Remove the code from the database
                    ticketRepository.delete().where(EqualsFilter("code", code)).run()
                    context.sendBroadcast(Intent(ACTION_UPDATE_COMPLETE))
                }
                // With no error body, for example when execute() itself failed, control falls to
                // the generic message branch.
                val errorBody = response?.errorBody()
                if (errorBody != null) {
                    val errorResponse = Api.getGson().fromJson(
                        errorBody.string(),
                        TicketApiErrorResponse::class.java,
                    )

                    // In this branch the callback is never invoked; the user answers through the
                    // dialog instead, and with no activity, as during a refresh, only the
                    // analytics event is sent.
                    if (errorResponse?.error_type == "validation_required") {
                        // The analytics event gets the first input's text, or an empty string when
                        // the server sent no inputs.
                        val firstInput = errorResponse.input.firstOrNull()?.text ?: ""
                        Analytics.getAnalytics().trackTicketAddValidation(code, firstInput)

                        if (activity != null) {
                            Handler(Looper.getMainLooper()).post {
                                // The dialog is built on the main thread because fragment
                                // transactions must run there; ticketTypeValue is left unset when
                                // no type was given.
                                ValidationInputDialogFragment().apply {
                                    this.errorMessage = errorResponse.error_message
                                    this.validationFields = ArrayList(errorResponse.input)
                                    ticketCode = code
                                    type?.let {
                                        ticketTypeValue = it.name
                                    }

                                    show(activity.supportFragmentManager, null)
                                }
                            }
                        }
                    } else {
                        // Try to get message from errorresponse
                        if (errorResponse?.error_message != null) {
                            errorMessage = errorResponse.error_message
                        } else if (errorResponse != null) {
                            errorMessage = errorResponse.error_type
                        }

                        Handler(Looper.getMainLooper()).post {
                            callback?.invoke(false, null, errorMessage)
                        }
                    }
                } else {
                    ServiceProvider.get(CrashLoggingService::class.java).logException(e)

                    // The generic scan error text is shown whenever no server error body is
                    // available.
                    Handler(Looper.getMainLooper()).post {
                        callback?.invoke(
                            false,
                            null,
                            context.getString(R.string.wallet_scan_alert_error_body)
                        )
                    }
                }
            }
        }.start()
    }

    /**
     * Converts a ticket api response to a ticket object
     */
    private fun storeApiTicket(
        responseBody: TicketApiResponse,
        validationFields: List<String>?,
        source: String?,
    ): Ticket {
        // Each call builds a fresh Ticket, so fields not set here take whatever defaults Ticket
        // has.
        val ticket = Ticket()
        ticket.code = responseBody.code
        ticket.type = TicketTypeConverter.fromApiType(responseBody.code_type)
        ticket.identifier = responseBody.ticket_type_identifier
        ticket.orderNumber = responseBody.id
        ticket.email = responseBody.email
        ticket.hideBarcode = responseBody.hide_code
        ticket.showCustomDescription = responseBody.show_custom_description
        ticket.shouldRefresh = responseBody.should_refresh
        ticket.customDataList = TicketMetaDataList(responseBody.meta_list)
        ticket.customDataDetail = TicketMetaDataList(responseBody.meta_detail)
        // Validation fields from the server win; otherwise the fields the caller sent are kept so
        // a later refresh can send them again.
        ticket.validationFields = responseBody.validation_fields ?: validationFields
        ticket.source = source

        // Make sure we first remove a previous ticket with the same order number
        ticketRepository.delete().where(EqualsFilter("orderNumber", ticket.orderNumber)).run()

        // Just add it to the collection
        ticketRepository.addOrUpdate(ticket)
        // The returned ticket is the same object that was just written to the repository.
        return ticket
    }

    /**
     * Returns the currently cached tickets
     */
    fun getTickets(): List<Ticket> {
        // Copied into a new list so callers get a snapshot of the repository.
        return ticketRepository.findAll().toList()
    }

    fun getTicket(id: String): Ticket? {
        // Looks the ticket up by its repository id, not by code or order number; an unknown id
        // gives null.
        return ticketRepository.select(id)
    }

    /**
     * Stores the ticket, replacing an existing one
     */
    fun store(ticket: Ticket) {
        // Unlike storeApiTicket, this writes the ticket as given without first clearing others
        // with the same order number.
        ticketRepository.addOrReplace(ticket)
    }

    /**
     * Removes a ticket with the same identifier from the database
     */
    fun delete(ticket: Ticket) {
        // Deletes by the ticket's database id, so other rows with the same code or order number
        // stay.
        ticketRepository.deleteById(ticket.id)
    }

    /**
     * Re-validates all tickets that are marked for refresh, at most once per hour
     */
    fun requestUpdate() {
        // Refresh at most once per hour
        if (lastTicketRefresh != -1L && System.currentTimeMillis() - lastTicketRefresh < 60 * 60 * 1000) {
            // Example: a refresh at 10:00 stores that time, and a call at 10:30 is 1,800,000 ms
            // later, below 3,600,000, so it returns here.
            return
        }
        // The time is stored before any request runs, so a refresh whose requests fail still
        // blocks the next one for an hour.
        lastTicketRefresh = System.currentTimeMillis()
        // Say we are starting an API Call
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent(ACTION_REQUEST_UPDATE))

        // Let's get all the items that are due for refresh

        val toRefresh: List<Ticket> = ticketRepository.select()
            .where(EqualsFilter("shouldRefresh", "1"))
            .all()

        // Tickets without a code cannot be re-validated and are skipped.
        toRefresh.filter { it.code != null }.forEach {
            // Each ticket starts its own addTicket thread with no callback; results arrive only
            // through the UPDATE broadcast or, on a 404, as a deletion.
            addTicket(
                activity = null,
                type = it.type,
                code = it.code!!,
                source = it.source ?: "manual",
                validationFields = it.validationFields,
                deleteOn404 = true,
                callback = null
            )
        }
    }

    fun fetchUserTickets() {
        // Without a signed-in identity that has an id there is nothing to fetch.
        val identity = IdentityProviderManager.getInstance().currentIdentity ?: return
        val identityId = identity.id ?: return

        // Is ticket syncing enabled?
        var edition = editionDataProvider.parentEdition
        if (edition == null) {
            edition = editionDataProvider.edition //If no parent use current edition
        }
        // A missing edition or a flag that is null or false both stop here, since only true
        // passes.
        if(edition?.syncTicketsForLinkedAccount != true) return

        // The scope is created on the IO dispatcher and is not tied to any lifecycle, so the
        // request runs to the end even if the caller is gone.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = apiService.fetchUserTickets(
                    identity.idToken.orEmpty(),
                    identity.accessToken.orEmpty(),
                    identity.idToken.orEmpty(),
                    CoreApp.from(context).generatedUUID,
                    identityId,
                    identity.email.orEmpty(),
                    identity.firstName.orEmpty(),
                    identity.lastName.orEmpty(),
                    festivalRouteIdentifier = Api.festival(context),
                    editionRouteIdentifier = Api.edition(context),
                    childEdition = Api.childEdition(context),
                ).execute()

                // Only an exact 200 clears the tickets stored with source "account"; other success
                // codes add to them without clearing.
                if (response.code() == 200) {
                    ticketRepository.deleteTickets("account")
                }

                // On a non-200 answer the body is null, so the !! throws and the failure is only
                // logged; the UPDATE broadcast is then not sent.
                response.body()!!.data.forEach {
                    storeApiTicket(it, null, "account")
                }

                context.sendBroadcast(Intent(ACTION_UPDATE_COMPLETE))
            } catch (e: Exception) {
                ServiceProvider.get(CrashLoggingService::class.java).logException(e)
            }
        }
    }
}
