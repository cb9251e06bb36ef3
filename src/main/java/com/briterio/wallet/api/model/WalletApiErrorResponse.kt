package com.briterio.wallet.api.model

import java.io.Serializable

/**
 * The error body of the wallet API; "validation_required" names in input the fields to ask for.
 */
class WalletApiErrorResponse(
    val error_type: String? = null,
    val error_message: String? = null,
    val input: List<WalletApiInput> = emptyList(),
)

/**
 * A validation field the API asks for, by its label.
 */
class WalletApiInput(val text: String? = null) : Serializable
