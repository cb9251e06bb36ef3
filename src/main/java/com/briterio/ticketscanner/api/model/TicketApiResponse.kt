/*
 * Holds one ticket as the ticket API returns it; TicketDataProvider.storeApiTicket maps it onto a
 * stored Ticket, and fetchUserTickets reads a list of them.
 */
package com.briterio.ticketscanner.api.model

import com.briterio.ticket.TicketMetaData

class TicketApiResponse(
    val id: String?,
    val code: String?,
    val code_type: String,
    val ticket_type_identifier: String?,
    val email: String?,
    val state: String?,
    val hide_code: Boolean = false,
    val should_refresh: Boolean = false,
    val show_custom_description: Boolean = false,
    val validation_fields: List<String>?,
    val meta_list: List<TicketMetaData>,
    val meta_detail: List<TicketMetaData>,
)
