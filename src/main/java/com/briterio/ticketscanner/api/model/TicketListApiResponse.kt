package com.briterio.ticketscanner.api.model

/**
 * The account's tickets.
 */
class TicketListApiResponse(val data: List<TicketApiResponse> = emptyList())
