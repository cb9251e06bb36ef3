/*
 * A transaction as read from the wallet API. All fields are nullable, and items stays raw JSON.
 */
package com.briterio.wallet.api.model

import com.google.gson.JsonArray

internal class WalletTransactionResponse(
    val id: String?,
    val title: String?,
    val subtitle: String?,
    val type: String?,
    val totalPrice: String?,
    val currency: String?,
    val date: String?,
    val items: JsonArray?,
)
