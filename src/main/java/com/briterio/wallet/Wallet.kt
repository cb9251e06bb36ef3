/*
 * Persists a wallet as an ORM entity stored through WalletRepository, with its transactions linked
 * by their walletId. The validation fields are kept in one string column and converted on each
 * access of the validationFields property.
 */
package com.briterio.wallet

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.OneToMany
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet

@Entity(repositoryClass = WalletRepository::class)
class Wallet : BaseEntity {

    companion object {
        private const val SEPARATOR = ";--;"

        const val COLUMN_SHOULD_REFRESH = "shouldRefresh"
        const val COLUMN_CODE = "code"
        const val COLUMN_ORDERNUMBER = "orderNumber"
    }

    @PrimaryKey
    @Column
    var _id: String? = null

    /**
     * A null _id yields the string "null".
     */
    override fun getId() = _id.toString()

    /**
     * Reading with no stored value gives an empty list. For example, ["a","b"] is stored as
     * "a;--;b" and read back the same, so no field may contain the separator.
     */
    var validationFields: List<String>?
        get() = _validationFieldsColumn?.split(SEPARATOR) ?: listOf()
        set(value) {
            // Assigning null clears the column rather than storing an empty string.
            _validationFieldsColumn = value?.joinToString(SEPARATOR)
        }

    @Column
    private var _validationFieldsColumn: String? = null // the list joined by SEPARATOR, since a list can not be inserted into the db
    @Column var code : String? = null
    @Column var updatedAt : String? = null
    @Column var currency: String? = null
    @Column var balance: String? = null
    @Column var title: String? = null
    @Column var subtitle: String? = null
    @Column var sponsorLogo: ImageSet? = null
    @Column var identifier: String? = null
    @JvmField @OneToMany(mappedBy = "walletId") var transactionList: List<WalletTransaction>? = null
    @Column var paymentActions: PaymentActionList? = null
    @Column var queryMap: HashMap<String, String>? = null
    @Column var childEdition: String? = null
}
