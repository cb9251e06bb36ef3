package com.briterio.ticket

import com.briterio.edition.model.database.entity.ItemLink

/**
 * One title/value row of a ticket (the API's meta_list and meta_detail entries).
 */
class TicketMetaData(val title: String?, val value: String?, val link: ItemLink?)

/**
 * The rows of a ticket, stored as one column.
 */
class TicketMetaDataList(val items: List<TicketMetaData>?)
