package com.briterio.ticket

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.annotation.Version
import co.selrania.android.orm.base.BaseEntity

/**
 * Stores a ticket (barcode or qr-code)
 */
@Entity(repositoryClass = TicketRepository::class)
class Ticket : BaseEntity {

    companion object {

        const val COLUMN_ORDERNUMBER = "orderNumber"
        const val COLUMN_CODE = "code"
        const val COLUMN_SHOULD_REFRESH = "shouldRefresh"
        const val SOURCE_ACCOUNT = "account"
        const val SOURCE_MANUAL = "manual"
        private const val SEPARATOR = ";--;"
    }

    @Column
    @PrimaryKey(generate = true)
    var id: Int = 0

    @Column
    var code: String? = null


    @Column
    var identifier: String? = null

    /**
     * The name of the ticket
     */
    @Column
    var name: String? = null

    /**
     * Customer email
     */
    @Column
    var email: String? = null

    /**
     * The order number of the ticket
     */
    @Column
    var orderNumber: String? = null

    /**
     * The date and time of the ticket
     */
    @Column
    var date: Long? = null

    @Column
    private var typeColumn: String? = null
    /**
     * Stored as the enum name; the getter uses valueOf, which throws for a stored name not in
     * TicketType, unlike TicketType.from.
     */
    var type: TicketType?
        get() = typeColumn?.let { TicketType.valueOf(it) }
        set(value) {
            typeColumn = value?.name
        }

    @Column
    var customDataList: TicketMetaDataList? = null

    @Column
    var customDataDetail: TicketMetaDataList? = null

    /**
     * Optional description.
     */
    @Column
    var customDescription: String? = null

    @Column
    var showCustomDescription: Boolean = false

    /**
     * The list of validation fields which posted when validating.
     */
    @Column
    private var _validationFieldsColumn: String? = null
    /**
     * The getter never returns null; an empty column gives an empty list. ["a", "b"] is stored as
     * "a;--;b", so an entry containing the separator splits into extra entries when read back.
     */
    var validationFields: List<String>?
        get() = _validationFieldsColumn?.takeIf { it.isNotEmpty() }?.split(SEPARATOR) ?: emptyList()
        set(value) {
            _validationFieldsColumn = value?.joinToString(separator = SEPARATOR)
        }

    /**
     * if [hideBarcode] = {@code true} then the barcode (and code) are hidden.
     */
    @Column
    var hideBarcode: Boolean = false


    /**
     * Rows created before this column existed read SOURCE_MANUAL as their default.
     */
    @Column(version = Version(defaultValue = SOURCE_MANUAL))
    var source: String? = null

    /**
     * Indicates that the ticket is fetched the next time the user enters the Tickets screen
     */
    @Column
    var shouldRefresh: Boolean = false

    override fun getId(): String {
        return id.toString()
    }
}
