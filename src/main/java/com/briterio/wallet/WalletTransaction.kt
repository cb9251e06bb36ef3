/*
 * ORM entity for one stored wallet transaction, read and written through
 * WalletTransactionRepository. Every column is nullable. items keeps the raw Gson JsonArray
 * instead of mapping the rows to types. walletId ties each row to its wallet so that
 * deleteByWalletId can remove them together.
 */
package com.briterio.wallet

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import com.google.gson.JsonArray

/**
 * One transaction of a wallet; its id is "<wallet id>__<transaction id>".
 */
@Entity(repositoryClass = WalletTransactionRepository::class)
class WalletTransaction : BaseEntity {

    @PrimaryKey
    @Column
    var _id: String? = null

    /**
     * Calling toString on a null _id yields the text "null", so getId never throws.
     */
    override fun getId() = _id.toString()

    @Column var title: String? = null
    @Column var subtitle: String? = null
    /** "add", "subtract", "refund" or "processing" */
    @Column var type: String? = null
    @Column var totalPrice: String? = null
    @Column var currency: String? = null
    /** ISO 8601 */
    @Column var time: String? = null
    @Column var items: JsonArray? = null
    @Column var walletId: String? = null
}
