/*
 * Holds the wallet-connect JSON body, which CashlessDataProvider copies into a stored Wallet and
 * its transactions.
 */
package com.briterio.wallet.api.model

import co.selrania.android.orm.type.ImageSet

import com.briterio.wallet.PaymentActionList

/**
 * Only type_identifier is non-null, and query is replayed as extra parameters on later refreshes.
 */
internal class WalletApiResponse(
        val id: String?,
        val code: String?,
        val type_identifier: String,
        val balance: String?,
        val currency: String?,
        val title: String?,
        val subtitle: String?,
        val updated_at: String?,
        val sponsor_logo: ImageSet?,
        val actions: PaymentActionList?,
        val transactions: List<WalletTransactionResponse>?,
        val query: HashMap<String, String>? = null
)
