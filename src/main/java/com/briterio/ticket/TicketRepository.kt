/*
 * Repository for Ticket rows that adds a bulk delete by source.
 */
package com.briterio.ticket

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter

class TicketRepository(databaseManager: BaseDatabaseManager) : BaseRepository<Ticket>(databaseManager) {

    /**
     * Deletes the tickets that came from the given source ("account" or "manual").
     */
    fun deleteTickets(source: String) {
        // Deletes every row whose source column equals the argument exactly; a source with no rows
        // deletes nothing.
        delete().where(EqualsFilter("source", source)).run()
    }
}
