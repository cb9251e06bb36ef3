package com.briterio.ticketscanner.api.model

import java.io.Serializable

/**
 * The error body of the ticket API; "validation_required" names in input the fields to ask for.
 */
class TicketApiErrorResponse(
    val error_type: String? = null,
    val error_message: String? = null,
    val input: List<TicketApiInput> = emptyList(),
)

/**
 * A validation field the API asks for, by its label.
 */
class TicketApiInput(val text: String? = null) : Serializable
